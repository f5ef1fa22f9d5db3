/*
 * Checks that UserPreferences keeps the choices list and the notifications list apart and in
 * order. It also checks the raw form in which choices are written to the default shared
 * preferences.
 */
package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsAreStoredInOrderUnderTheirOwnKey() {
        // Both lists read as empty before anything is stored.
        assertEquals(Arrays.asList(), UserPreferences.getChoices(context));
        assertEquals(Arrays.asList(), UserPreferences.getNotifications(context));

        UserPreferences.setChoices(context, Arrays.asList(1, 3, 2));
        UserPreferences.setNotifications(context, Arrays.asList(4, 5, -1));

        // Choices are stored as a JSON object string under the key "choices", holding the list in
        // its given order.
        assertEquals("{\"choices\":[1,3,2]}", PreferenceManager.getDefaultSharedPreferences(context).getString("choices", null));
        assertEquals(Arrays.asList(1, 3, 2), UserPreferences.getChoices(context));
        assertEquals(Arrays.asList(4, 5, -1), UserPreferences.getNotifications(context));
    }
}
