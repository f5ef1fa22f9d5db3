package cytabex.a4deucesgaming.com.troubledwaters.Receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cytabex.a4deucesgaming.com.troubledwaters.helpers.NotificationHelper;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

/**
 * Advances the story by one statement when DelayService fires, then schedules the next
 * notifications.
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


        // The story advances only while the ordered broadcast still carries the RESULT_OK that
        // DelayService set.
        if (getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Story story = Story.get(c);
        story.incrementCurrentStatement(c);

        NotificationHelper.scheduleNotifications(c);

    }

}
