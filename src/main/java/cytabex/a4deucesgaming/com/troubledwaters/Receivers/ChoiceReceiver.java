/*
 * Handles the choice broadcast sent by ChoiceService. It clears every posted notification, applies
 * choice A or B to the shared Story, and then schedules the next notifications. The broadcast is
 * ordered and starts with RESULT_OK, so any other result code stops the choice from being applied.
 */
package cytabex.a4deucesgaming.com.troubledwaters.Receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cytabex.a4deucesgaming.com.troubledwaters.helpers.NotificationHelper;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

public class ChoiceReceiver extends BroadcastReceiver {

    public static final String FILTER_NAME = "com.alexoverboard.4deucesgaming.CHOICE_INTENT";
    public static final String FILTER_CHOICE_A = "com.alexoverboard.4deucesgaming.CHOICE_A";
    public static final String FILTER_CHOICE_B = "com.alexoverboard.4deucesgaming.CHOICE_B";
    public static final String REQUEST_CODE = "REQUEST_CODE";

    /**
     * The given action replaces the FILTER_NAME action set by the constructor, so the intent
     * carries the choice action itself.
     */
    public static Intent buildIntent(String action) {

        Intent intent = new Intent(FILTER_NAME);
        intent.putExtra(REQUEST_CODE, 0);
        intent.setAction(action);
        return intent;
    }

    @Override
    public void onReceive(Context c, Intent intent) {

        // This runs before the result check, so notifications are cleared even when the choice is
        // dropped.
        NotificationHelper.cancelAll(c);

        if (getResultCode() != Activity.RESULT_OK) {
            return;
        }

        String action = intent.getAction();
        Story story = Story.get(c);

        // Any action other than FILTER_CHOICE_A, including null, counts as choice B.
        if(FILTER_CHOICE_A.equals(action)){
            story.chooseA(c);
        } else{
            story.chooseB(c);
        }

        NotificationHelper.scheduleNotifications(c);

    }

}
