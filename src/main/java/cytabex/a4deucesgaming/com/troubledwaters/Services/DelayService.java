/*
 * Sets a wake-up alarm that starts this service after a delay. When the service runs, it sends an
 * ordered broadcast with RESULT_OK to DelayedMessageReceiver, restricted by the private
 * permission, and that receiver then schedules the due notifications.
 */
package cytabex.a4deucesgaming.com.troubledwaters.Services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cytabex.a4deucesgaming.com.troubledwaters.Receivers.DelayedMessageReceiver;

public class DelayService extends IntentService {

    public static final String TAG = "DelayService";
    public static final String PERM_PRIVATE = "cytabex.a4deucesgaming.com.troubledwaters.PRIVATE_PERM";


    private static Intent newIntent(Context c, int request, String action){
        Intent i = new Intent(c, DelayService.class);
        return i;
    }

    public DelayService() {
        super("DelayService");
    }

    public static void setServiceAlarm(Context c, int request, int delay, String action){
        Intent i = DelayService.newIntent(c, request,action);
        // Flag 0 reuses an existing PendingIntent for the same request code. AlarmManager.set
        // cancels any earlier alarm for that PendingIntent, so each request code keeps one pending
        // alarm.
        PendingIntent pi = PendingIntent.getService(c, request, i, 0);

        AlarmManager alarmManager = (AlarmManager) c.getSystemService(c.ALARM_SERVICE);
        // The delay is in seconds: a delay of 30 fires 30000 ms after the current elapsed
        // realtime, which counts time spent in deep sleep.
        long triggerTime = SystemClock.elapsedRealtime() + (delay * 1000);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Send the broadcast
        sendOrderedBroadcast(DelayedMessageReceiver.buildIntent(), PERM_PRIVATE, null, null, Activity.RESULT_OK, null, null);
    }
}
