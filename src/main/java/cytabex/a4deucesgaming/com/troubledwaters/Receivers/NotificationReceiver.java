/*
 * Posts a Notification built elsewhere and records its id as the Story's current statement.
 * NotifyService broadcasts here with the id and the parceled Notification as extras, which
 * buildIntent packs.
 */
package cytabex.a4deucesgaming.com.troubledwaters.Receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

public class NotificationReceiver extends BroadcastReceiver {


    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    public static Intent buildIntent(Context c, Integer id, Notification notification) {
        Intent intent = new Intent(c,NotificationReceiver.class);
        intent.putExtra(NOTIFICATION_ID, id);
        intent.putExtra(NOTIFICATION, notification);
        return intent;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        Story story = Story.get(c);
        // A missing id reads as -1. The notification is still posted under -1, but the story
        // position stays unchanged.
        int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
        manager.notify(notificationId, notification);
        // Ids from 0 upward move the story. For example, id 5 posts notification 5 and makes
        // statement 5 current.
        if(notificationId > -1){
            Log.i("NOTIFICATION RECEIVER", "SETTING CURRENT STATEMENT TO: " + notificationId);
            story.setCurrentStatement(c,notificationId);
        }
    }
}
