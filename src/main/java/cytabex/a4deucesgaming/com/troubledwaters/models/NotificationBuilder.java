/*
 * Builds an Android notification that shows a story message with expandable text, up to two action
 * buttons and a tap target. Each non-null choice label adds an action whose PendingIntent starts
 * ChoiceService with the matching ChoiceReceiver filter, while tapping the body opens
 * MainGameActivity. The notification dismisses itself when tapped and shows its content on the
 * lock screen.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cytabex.a4deucesgaming.com.troubledwaters.R;
import cytabex.a4deucesgaming.com.troubledwaters.Receivers.ChoiceReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.Services.ChoiceService;
import cytabex.a4deucesgaming.com.troubledwaters.activities.MainGameActivity;

public class NotificationBuilder {
    public static Notification build(Context context, int paragraphId, String message, String choiceA, String choiceB) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle("Troubled Waters")
                        .setContentText(message)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message));

        // A null label leaves that button out, so a message with no choices gets no action
        // buttons; the icon argument -1 means no resource is given for the action.
        if (choiceA != null) {
            builder.addAction(-1, choiceA, PendingIntent.getService(context, 0, ChoiceService.newIntent(context, ChoiceReceiver.FILTER_CHOICE_A), 0));
        }

        if (choiceB != null) {
            builder.addAction(-1, choiceB, PendingIntent.getService(context, 0, ChoiceService.newIntent(context, ChoiceReceiver.FILTER_CHOICE_B), 0));
        }

        Intent mainGameIntent = new Intent(context, MainGameActivity.class);
        // The paragraphId is used as the request code, so tap targets built for different
        // paragraphs stay separate PendingIntents instead of being matched as one.
        PendingIntent mainGameActivityIntent = PendingIntent.getActivity(context,  paragraphId, mainGameIntent, 0);
        builder.setContentIntent(mainGameActivityIntent);

        return builder.build();
    }
}
