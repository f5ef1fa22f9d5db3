package cytabex.a4deucesgaming.com.troubledwaters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cytabex.a4deucesgaming.com.troubledwaters.Receivers.ChoiceReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.Receivers.DelayedMessageReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.activities.MainGameActivity;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

/**
 * What the phone does around the game under Robolectric: alarms going off as time passes, the
 * services they start, and the order in which ordered broadcasts reach receivers.
 */
public final class Phone {

    private Phone() {
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the game as the launcher does, in a new process. Animation frames wait for the clock
     * as on a phone, and the silent music asset gets what a phone's decoder would read from it.
     */
    public static ActivityController<MainGameActivity> launch() {
        endProcess();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainGameActivity> game = Robolectric.buildActivity(MainGameActivity.class, launcher).setup();
        putManifestReceiversLast();
        return game;
    }

    /**
     * Android gives an ordered broadcast to receivers registered at run time before manifest
     * receivers of the same priority; Robolectric registers the manifest's first and keeps that
     * order, so they are registered again behind the screen's.
     */
    public static void putManifestReceiversLast() {
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())) {
            BroadcastReceiver r = w.broadcastReceiver;
            if (r instanceof ChoiceReceiver || r instanceof DelayedMessageReceiver) {
                context().unregisterReceiver(r);
                context().registerReceiver(r, w.intentFilter, w.broadcastPermission, null);
            }
        }
    }

    /**
     * Runs the service that a started intent names, as the phone would, and lets a frame pass for
     * the broadcasts it sends: a receiver that changes the screen makes later ones wait for it.
     */
    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The alarms that the game has set and that have not gone off. */
    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Sets off every alarm that is due now and runs the service it starts. */
    public static void fireDueAlarms() {
        ShadowAlarmManager alarms = alarms();
        ShadowAlarmManager.ScheduledAlarm next;
        while ((next = alarms.peekNextScheduledAlarm()) != null && next.triggerAtTime <= SystemClock.elapsedRealtime()) {
            runService(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        }
    }

    /** Lets the given seconds pass on the phone, a tenth of a second at a time. */
    public static void waitSeconds(double seconds) {
        for (int tenth = 0; tenth < seconds * 10; tenth++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            fireDueAlarms();
        }
    }

    /** Plays on until the choice buttons are enabled, as the player waits for them. */
    public static void playUntilChoices(Activity game) {
        View a = game.findViewById(R.id.main_game_activity_choose_a_button);
        for (int second = 0; second < 300 && !a.isEnabled(); second++) {
            waitSeconds(1);
        }
    }

    /**
     * Taps a button of the dialog that the screen shows under the tag. The screen's next frame
     * comes first, as the fragment transaction that shows the dialog waits for it.
     */
    public static void tapDialogButton(FragmentActivity game, String tag, int button) {
        waitSeconds(0.1);
        DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(button).performClick();
        waitSeconds(0.1);
    }

    /** The sounds that the screen's SoundPool has played so far; the list grows as it plays more. */
    public static List<?> soundsPlayed(FragmentActivity game) {
        Object fragment = game.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mSoundHelper"), "mSoundPool");
        return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
    }

    /** Ends the app's process: the next Story.get reads the story and the saved progress anew. */
    public static void endProcess() {
        ReflectionHelpers.setStaticField(Story.class, "mStory", null);
    }

    /** The list's cell at a position, as its adapter makes and binds it. */
    public static View cell(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of the list's cells in order, the two lines of a choice cell joined by " | ". */
    public static List<String> cells(RecyclerView list) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            cells.add(text(cell(list, i)));
        }
        return cells;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(i > 0 ? " | " : "").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
