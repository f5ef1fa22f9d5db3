package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import cytabex.a4deucesgaming.com.troubledwaters.Services.NotifyService;
import cytabex.a4deucesgaming.com.troubledwaters.models.Paragraph;
import cytabex.a4deucesgaming.com.troubledwaters.models.Sentence;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

/**
 * Schedules one alarm per remaining statement of the current paragraph. It records their statement
 * indexes in the story so they can be cancelled later.
 */
public class NotificationHelper {
    public static void cancelAll(Context context) {
        Story story = Story.get(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel all future notifications
        for (int notificationStatement : story.getNotifications()) {
            // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
            // matches. The request code (statement + 99, so 98 for the -1 reminder) must equal the
            // one used when scheduling. Extras are not compared when matching, so blank texts are
            // enough.
            PendingIntent notificationIntent = PendingIntent.getService(
                    context,
                    notificationStatement + 99,
                    NotifyService.newIntent(
                            context,
                            notificationStatement,
                            "",
                            "",
                            ""
                    ),
                    PendingIntent.FLAG_NO_CREATE
            );

            if (notificationIntent != null) {
                // Cancelling the PendingIntent as well as the alarm keeps a later FLAG_NO_CREATE
                // lookup from finding a stale one.
                notificationIntent.cancel();
                alarmManager.cancel(notificationIntent);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel all past and visible notifications
        notificationManager.cancelAll();
        story.clearNotifications(context);
    }

    public static void scheduleNotifications(Context context) {
        // wipe out any existing notifications
        cancelAll(context);

        Story story = Story.get(context);
        boolean isFastModeOn = UserPreferences.getIsFastModeOn(context);
        Paragraph currentParagraph = story.getCurrentParagraph();
        // Cumulative millisecond offset: each alarm fires at the sum of every delay before it.
        int processingTime = 0;

        // We do not need to create notifications for the choices, we are only sending this to mark the final spot
        int lastStatementIndex = currentParagraph.statements.size() - 1;

        // Schedule every statement for this paragraph
        for (int statementIndex = story.getCurrentStatement(); statementIndex < lastStatementIndex; statementIndex++)
        {
            Sentence sentence = currentParagraph.statements.get(statementIndex);
            // Example: before 2 s and after 3 s, then the next before 4 s, gives alarms at 2000
            // and 9000 ms.
            processingTime += sentence.delaySecondsBefore * 1000;

            // Schedule a notification at his time
            NotifyService.setServiceAlarm(context, statementIndex, processingTime, sentence.text, null, null);

            // In fast mode any positive after-delay becomes 5000 ms. A zero after-delay adds
            // nothing in either mode.
            if (sentence.delaySecondsAfter > 0) {
                if (isFastModeOn) {
                    processingTime += 5000; // handling speedy mode
                }
                else {
                    processingTime += sentence.delaySecondsAfter * 1000; // handling regular mode
                }
            }

            story.addNotification(statementIndex);
        }

        // Add the final statement with the choice information
        if (story.getCurrentStatement() <= lastStatementIndex) {
            Sentence sentence = currentParagraph.statements.get(lastStatementIndex);

            String notificationChoiceText1 = null;
            String notificationChoiceText2 = null;

            // Button texts are sent only when both choice ids are positive; otherwise both stay
            // null.
            if (currentParagraph.choiceOneId > 0 && currentParagraph.choiceTwoId > 0) {
                notificationChoiceText1 = story.getParagraphById(currentParagraph.choiceOneId).buttonText;
                notificationChoiceText2 = story.getParagraphById(currentParagraph.choiceTwoId).buttonText;
            }

            processingTime += sentence.delaySecondsBefore * 1000; // the last statement has no delay after it

            // Schedule a notification at his time
            NotifyService.setServiceAlarm(context, lastStatementIndex, processingTime, sentence.text, notificationChoiceText1, notificationChoiceText2);

            story.addNotification(lastStatementIndex);
        }

        // Make sure there's a notification
        int oneHour = 3600000; // milliseconds
        // Fires four hours after the last statement, or four hours after offset 0 when nothing
        // else was scheduled.
        NotifyService.setServiceAlarm(context, -1, processingTime + (oneHour * 4), "// Alex is waiting", null, null); // add four hours as a buffer
        // Index -1 is recorded so the next cancelAll also finds this reminder.
        story.addNotification(-1);

        story.saveNotifications(context);
    }

}
