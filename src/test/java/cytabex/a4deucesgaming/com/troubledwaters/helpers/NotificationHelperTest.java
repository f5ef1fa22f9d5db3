/*
 * Checks the alarms that NotificationHelper.scheduleNotifications sets for the statements left in
 * the story, and that cancelAll clears them. The test reads the alarms back from Phone.alarms()
 * through alarms(), and compares their request codes and offsets with fixed expected lists.
 */
package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cytabex.a4deucesgaming.com.troubledwaters.Phone;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    /**
     * 4 × 3,600,000 ms = 14,400,000 ms. This still fits in int arithmetic, so no overflow happens
     * before the widening to long.
     */
    private static final long FOUR_HOURS = 4 * 3600000;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each scheduled alarm as "request code @ milliseconds from now", in the order they fire. */
    private List<String> alarms() {
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : Phone.alarms().getScheduledAlarms()) {
            // Subtracting elapsedRealtime turns the absolute trigger time into an offset. The
            // exact values asserted below depend on the clock not moving between scheduling and
            // this read.
            alarms.add(shadowOf(alarm.operation).getRequestCode() + " @ " + (alarm.triggerAtTime - SystemClock.elapsedRealtime()));
        }
        return alarms;
    }

    @Test
    public void alarmsAddUpTheDelaysAndFastModeShortensTheWaits() {
        // Called before Story.get so that the statement set on the next line applies to the Story
        // instance this test uses.
        Phone.endProcess();
        Story.get(context).setCurrentStatement(context, 1);

        NotificationHelper.scheduleNotifications(context);
        // The gaps between alarms are 2000, 2000, 11000, 1000 and 2000 ms, one alarm per statement
        // from 1 to 5, with request codes 100 to 104. Four hours after the last one, request code
        // 98 fires.
        assertEquals(Arrays.asList("100 @ 2000", "101 @ 4000", "102 @ 15000", "103 @ 16000", "104 @ 18000",
                "98 @ " + (18000 + FOUR_HOURS)), alarms());
        // The stored notification list mirrors the alarms: statements 1 to 5, then -1 for the
        // code-98 alarm.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, -1), UserPreferences.getNotifications(context));

        UserPreferences.setIsFastModeOn(context, true);
        NotificationHelper.scheduleNotifications(context);
        // Fast mode shortens only the third gap, from 11000 to 6000 ms. The list holds six entries
        // again, so rescheduling replaces the earlier alarms rather than adding to them.
        assertEquals(Arrays.asList("100 @ 2000", "101 @ 4000", "102 @ 10000", "103 @ 11000", "104 @ 13000",
                "98 @ " + (13000 + FOUR_HOURS)), alarms());

        // Standing on the last statement, it is still notified, with its options.
        Story.get(context).setCurrentStatement(context, 5);
        NotificationHelper.scheduleNotifications(context);
        // The first alarm is 2000 ms from now whatever the starting statement, not the 18000 ms it
        // had when counted from statement 1.
        assertEquals(Arrays.asList("104 @ 2000", "98 @ " + (2000 + FOUR_HOURS)), alarms());
    }

    @Test
    public void cancelAllCancelsTheScheduledAlarmsAndThePostedNotifications() {
        Phone.endProcess();
        NotificationHelper.scheduleNotifications(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted by hand so that cancelAll has something to clear besides
        // alarms.
        manager.notify(0, new Notification());

        NotificationHelper.cancelAll(context);
        assertTrue(Phone.alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(manager).size());
    }
}
