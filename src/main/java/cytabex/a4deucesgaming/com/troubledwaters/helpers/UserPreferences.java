/*
 * Reads and writes the game's settings and progress through static accessors over the default
 * SharedPreferences, so every call goes straight to the shared store and nothing is cached here.
 * Flags and the current statement are stored as plain values, each with its own default. The
 * choice and notification lists are stored as a JSON object string that wraps the array under the
 * same key as the preference, such as {"choices":[3,7]}. Each setter uses apply, so the next
 * getter sees the new value at once while the disk write happens in the background.
 */
package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user's settings and story progress in the default shared preferences.
 */
public class UserPreferences {

    public static final String IS_FAST_MODE_ON = "isFastModeOn";
    public static final String IS_MUSIC_ON = "isMusicOn";
    public static final String IS_SOUND_ON = "isSoundOn";
    public static final String CHOICES = "choices";
    public static final String CURRENT_STATEMENT = "currentStatement";
    public static final String NOTIFICATIONS = "notifications";

    public static ArrayList<Integer> getChoices(Context context) {
        // The default "[]" is a JSON array, not an object. When nothing was saved, the JSONObject
        // constructor throws, the catch logs it and the empty list is returned.
        String choicesString = PreferenceManager.getDefaultSharedPreferences(context).getString(CHOICES, "[]");
        ArrayList<Integer> storedChoices = new ArrayList<>();

        try {

            JSONObject obj = new JSONObject(choicesString);
            // Unwraps the array that setChoices stored under the same key. For {"choices":[3,7]}
            // this yields 3, then 7.
            JSONArray choicesArray = obj.optJSONArray(CHOICES);
            for (int i = 0; i < choicesArray.length(); i++) {
                storedChoices.add(choicesArray.getInt(i));
            }

        } catch (JSONException e) {
            Log.d("Error Parsing JSON: ", e.getMessage());
            e.printStackTrace();
        }

        return storedChoices;
    }

    public static Integer getCurrentStatement(Context context) {
        // Defaults to 0 when no statement index has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CURRENT_STATEMENT, 0);
    }

    public static Boolean getIsFastModeOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_FAST_MODE_ON, false);
    }

    public static Boolean getIsMusicOn(Context context) {
        // Music and sound default to on, while fast mode defaults to off, so a first launch plays
        // audio at the normal pace.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_MUSIC_ON, true);
    }

    public static Boolean getIsSoundOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_SOUND_ON, true);
    }

    public static ArrayList<Integer> getNotifications(Context context) {
        String notificationsString = PreferenceManager.getDefaultSharedPreferences(context).getString(NOTIFICATIONS, "[]");
        ArrayList<Integer> storedNotifications = new ArrayList<>();

        try {

            // Parses the same wrapped form as getChoices, so an unsaved key also ends in the
            // caught exception and an empty list.
            JSONObject obj = new JSONObject(notificationsString);
            JSONArray notificationsArray = obj.optJSONArray(NOTIFICATIONS);

            for (int i = 0; i < notificationsArray.length(); i++) {
                storedNotifications.add(notificationsArray.getInt(i));
            }

        } catch (JSONException e) {
            Log.d("Error Parsing JSON: ", e.getMessage());
            e.printStackTrace();
        }

        return storedNotifications;
    }

    public static void setChoices(Context context, List<Integer> choices) {
        JSONObject json = new JSONObject();
        try {
            // Wraps the list under CHOICES because getChoices reads it back with optJSONArray
            // using that same key.
            json.put(CHOICES, new JSONArray(choices));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(CHOICES, json.toString())
                .apply();
    }

    public static void setCurrentStatement(Context context, Integer statementId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CURRENT_STATEMENT, statementId).apply();
    }

    public static void setIsFastModeOn(Context context, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_FAST_MODE_ON, isOn).apply();
    }

    public static void setIsMusicOn(Context context, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_MUSIC_ON, isOn).apply();
    }

    public static void setIsSoundOn(Context context, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_SOUND_ON, isOn).apply();
    }

    public static void setNotifications(Context context, List<Integer> notificationStatements) {
        JSONObject json = new JSONObject();
        try {
            // Stored in the same wrapped form as the choices, so getNotifications can unwrap it
            // the same way.
            json.put(NOTIFICATIONS, new JSONArray(notificationStatements));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(NOTIFICATIONS, json.toString())
                .apply();
    }

}
