/*
 * Delivers one story message as a notification after a delay. setServiceAlarm packs the message
 * id, text and two choice labels into an intent and sets an alarm. When the alarm fires,
 * onHandleIntent unpacks these values, builds the Notification through NotificationBuilder and
 * broadcasts it to NotificationReceiver, which posts it and records the id as the current
 * statement.
 */
package cytabex.a4deucesgaming.com.troubledwaters.Services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import cytabex.a4deucesgaming.com.troubledwaters.Receivers.NotificationReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.models.NotificationBuilder;

public class NotifyService extends IntentService {

    private static final String TAG = "NotifyService";
    private static final String MESSAGE_ID = "message-id";
    private static final String MESSAGE_TEXT = "message-text";
    private static final String MESSAGE_CHOICE_1 = "message-choice-1";
    private static final String MESSAGE_CHOICE_2 = "message-choice-2";


    public static Intent newIntent(Context c, int messageId, String messageText, String choice1, String choice2){
        Intent i = new Intent(c,NotifyService.class);
        i.putExtra(MESSAGE_ID, messageId);
        i.putExtra(MESSAGE_TEXT, messageText);
        i.putExtra(MESSAGE_CHOICE_1, choice1);
        i.putExtra(MESSAGE_CHOICE_2, choice2);
        return i;
    }

    public static void setServiceAlarm(Context c, int messageId, int delay, String messageText, String choice1, String choice2){
        Intent i = NotifyService.newIntent(c, messageId, messageText, choice1, choice2);
        // Offsetting the id gives each message its own PendingIntent; for example, message 3 uses
        // request code 102. FLAG_UPDATE_CURRENT refreshes the extras if that message is
        // rescheduled.
        PendingIntent pi = PendingIntent.getService(c, messageId + 99, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) c.getSystemService(c.ALARM_SERVICE);
        // Unlike in DelayService, the delay here is already in milliseconds.
        long triggerTime = SystemClock.elapsedRealtime() + delay;

        // From API 19, set() may be deferred and batched, so setExact keeps the message on time.
        // Older versions deliver set() exactly.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }

    }

    public NotifyService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing id falls back to -1, which NotificationReceiver posts without updating the
        // story.
        int messageId = intent.getIntExtra(MESSAGE_ID, -1);
        String messageText = intent.getStringExtra(MESSAGE_TEXT);
        String choice1 = intent.getStringExtra(MESSAGE_CHOICE_1);
        String choice2 = intent.getStringExtra(MESSAGE_CHOICE_2);
        Notification notification = NotificationBuilder.build(this, messageId, messageText, choice1, choice2);
        sendBroadcast(NotificationReceiver.buildIntent(this, messageId, notification));
    }
}
