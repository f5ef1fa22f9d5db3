package cytabex.a4deucesgaming.com.troubledwaters.Receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cytabex.a4deucesgaming.com.troubledwaters.helpers.NotificationHelper;

/**
 * Schedules the notifications from the statement that is due when DelayService fires.
 */
public class DelayedMessageReceiver extends BroadcastReceiver {



    public static final String FILTER_NAME = "com.alexoverboard.4deucesgaming.DELAYED_MESSAGE_INTENT";
    public static final String REQUEST_CODE = "REQUEST_CODE";

    public static Intent buildIntent() {
        Intent intent = new Intent(FILTER_NAME);
        intent.putExtra(REQUEST_CODE, 0);
        return intent;
    }

    @Override
    public void onReceive(Context c, Intent intent) {


        // Notifications are scheduled only while the ordered broadcast still carries the RESULT_OK
        // that DelayService set.
        if (getResultCode() != Activity.RESULT_OK) {
            return;
        }

        NotificationHelper.scheduleNotifications(c);

    }

}
