/*
 * Plays the game with the screen closed. Each test opens MainGameActivity through Phone and closes
 * it by pausing, stopping and destroying it. It then lets simulated seconds pass, so due alarms
 * run their services and the story goes on as notifications. Assertions read the shadow
 * NotificationManager, the notification and choice lists saved in UserPreferences, and the Story
 * singleton. Most tests then reopen the screen, from a notification's content intent or a fresh
 * launch, to check which messages and buttons it shows. The seconds given to waitSeconds are
 * picked to fall between two expected messages.
 */
package cytabex.a4deucesgaming.com.troubledwaters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;

import cytabex.a4deucesgaming.com.troubledwaters.Receivers.ChoiceReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.Services.ChoiceService;
import cytabex.a4deucesgaming.com.troubledwaters.activities.MainGameActivity;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.UserPreferences;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

@RunWith(RobolectricTestRunner.class)
public class ClosedAppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system NotificationManager: size counts the notifications still shown, and
     * getNotification looks one up by its id. The ids read here are the entries of the saved
     * notification list.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Takes the screen through the lifecycle calls that follow leaving it, the state in which the
     * tests below expect notifications rather than on-screen messages.
     */
    private static void close(ActivityController<MainGameActivity> game) {
        game.pause().stop().destroy();
    }

    /** Plays paragraph 1 on the screen, takes the option under the button and closes the game. */
    private static void chooseThenClose(int button) {
        // Phone.launch clears the Story singleton first, so each call starts from the saved
        // progress.
        ActivityController<MainGameActivity> game = Phone.launch();
        Phone.playUntilChoices(game.get());
        game.get().findViewById(button).performClick();
        close(game);
    }

    /**
     * The intent that a PendingIntent wraps, as Robolectric saved it, so a test can start the
     * activity or service that a notification would start.
     */
    private static Intent intentOf(android.app.PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void notificationsPlayTheParagraphOnAndOneOpensTheGameThere() {
        chooseThenClose(R.id.main_game_activity_choose_a_button);
        // Right after closing, before any time passes, the saved list already holds the ids that
        // the three notifications below get.
        assertEquals(Arrays.asList(0, 1, 2, -1), UserPreferences.getNotifications(context));

        // Paragraph 2 waits 2 s, then 30 s after its first message, then 2 s and 1 s.
        Phone.waitSeconds(33);
        // The first message comes at 2 s and the 30 s wait ends at 32 s; the next two come at 34 s
        // and 35 s. So 33 s shows one notification and 36 s shows all three.
        assertEquals(1, notifications.size());
        Phone.waitSeconds(3);
        assertEquals(3, notifications.size());
        // Only the last notification, the question, carries the two options as actions.
        assertNull(notifications.getNotification(0).actions);
        Notification last = notifications.getNotification(2);
        assertEquals("There is a gap between them. Through it, or around?", last.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Through the gap", last.actions[0].title);
        assertEquals("Around the rocks", last.actions[1].title);
        // The Story singleton moved on to statement 2 while the screen was closed.
        assertEquals(2, Story.get(context).getCurrentStatement());

        // Opening from the last notification's content intent clears every notification and
        // pending alarm, and the screen ends on the question and its options with A enabled.
        MainGameActivity opened = Robolectric.buildActivity(MainGameActivity.class, intentOf(last.contentIntent)).setup().get();
        assertEquals(0, notifications.size());
        assertTrue(Phone.alarms().getScheduledAlarms().isEmpty());
        List<String> cells = Phone.cells((RecyclerView) opened.findViewById(R.id.story_recycler_view));
        assertEquals(Arrays.asList("There is a gap between them. Through it, or around?",
                "A:  Through the gap | B:  Around the rocks"), cells.subList(cells.size() - 2, cells.size()));
        assertTrue(((Button) opened.findViewById(R.id.main_game_activity_choose_a_button)).isEnabled());
    }

    @Test
    public void anOptionFromANotificationIsChosenOnce() {
        // With the screen open, its own receiver makes the choice and stops the broadcast.
        ActivityController<MainGameActivity> game = Phone.launch();
        Phone.playUntilChoices(game.get());
        // Runs the service that an A action would start, so paragraph 2 follows paragraph 1 in the
        // choices.
        Phone.runService(ChoiceService.newIntent(context, ChoiceReceiver.FILTER_CHOICE_A));
        assertEquals(Arrays.asList(1, 2), Story.get(context).getChoices());

        close(game);
        // 36 s lets all three notifications of paragraph 2 arrive, as in the first test.
        Phone.waitSeconds(36);
        Notification last = notifications.getNotification(2);
        // Option B taken from the notification adds paragraph 5 once and clears the notifications,
        // and the saved list is replaced by a new three-entry one.
        Phone.runService(intentOf(last.actions[1].actionIntent));
        assertEquals(Arrays.asList(1, 2, 5), UserPreferences.getChoices(context));
        assertEquals(0, notifications.size());
        assertEquals(Arrays.asList(0, 1, -1), UserPreferences.getNotifications(context));
    }

    @Test
    public void openingAfterANotificationThatFollowsAWaitPlaysOn() {
        chooseThenClose(R.id.main_game_activity_choose_a_button);

        // "The light is closer" comes at 34 s, after the first message's 30 s wait.
        Phone.waitSeconds(34.5);
        Notification afterTheWait = notifications.getNotification(1);
        MainGameActivity opened = Robolectric.buildActivity(MainGameActivity.class, intentOf(afterTheWait.contentIntent)).setup().get();
        // The question and options then arrive on the screen instead of as notifications, and A is
        // enabled.
        Phone.playUntilChoices(opened);
        List<String> cells = Phone.cells((RecyclerView) opened.findViewById(R.id.story_recycler_view));
        assertEquals(Arrays.asList("Okay. Getting into the dinghy.", "The light is closer, but there are rocks ahead.",
                "There is a gap between them. Through it, or around?", "A:  Through the gap | B:  Around the rocks"),
                cells.subList(cells.size() - 4, cells.size()));
        assertTrue(((Button) opened.findViewById(R.id.main_game_activity_choose_a_button)).isEnabled());
    }

    @Test
    public void anEndingNotifiedAfterAWaitShowsWhenTheGameOpens() {
        chooseThenClose(R.id.main_game_activity_choose_b_button);

        // Option B from paragraph 1 leads to an ending; after 65 s its two messages have come as
        // notifications.
        Phone.waitSeconds(65);
        assertEquals(2, notifications.size());
        // A plain launch reads the Story anew from saved progress and shows the ending's last two
        // messages.
        List<String> cells = Phone.cells((RecyclerView) Phone.launch().get().findViewById(R.id.story_recycler_view));
        assertEquals(Arrays.asList("I'll stay. Tying myself to the mast.", "A ship saw my flare! I'm safe. Thank you."),
                cells.subList(cells.size() - 2, cells.size()));
    }

    @Test
    public void theMessageDueAfterAWaitComesAsANotification() {
        ActivityController<MainGameActivity> game = Phone.launch();
        Phone.waitSeconds(5);
        close(game);
        // Closing at 5 s, after the third message at 4 s, falls while its 10 s wait runs, and no
        // notification list is saved yet.
        assertEquals(3, Story.get(context).getCurrentStatement());
        assertTrue(UserPreferences.getNotifications(context).isEmpty());

        // The 10 s wait after the third message ends at 14 s; the fourth comes 1 s later.
        Phone.waitSeconds(10);
        // At 15 s the wait's alarm has fired and the list for statements 3 to 5 is saved.
        assertEquals(Arrays.asList(3, 4, 5, -1), UserPreferences.getNotifications(context));
        Phone.waitSeconds(4);
        // By 19 s the fourth and sixth messages are notifications, the sixth with both options.
        assertEquals("Sorry, had to bail water.", notifications.getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stay with the boat", notifications.getNotification(5).actions[1].title);
    }

    @Test
    public void closingWhileTheGaugeRunsAfterAWaitNotifiesTheMessage() {
        ActivityController<MainGameActivity> game = Phone.launch();
        Phone.playUntilChoices(game.get());
        game.get().findViewById(R.id.main_game_activity_choose_a_button).performClick();

        // The 30 s wait after "Okay. Getting into the dinghy." ends at 32 s; the gauge then runs 2 s.
        Phone.waitSeconds(33);
        close(game);
        // Closing at 33 s falls inside the gauge's 2 s run, so statements 1 and 2 are saved for
        // notification, and statement 1 arrives by 35 s.
        assertEquals(Arrays.asList(1, 2, -1), UserPreferences.getNotifications(context));
        Phone.waitSeconds(2);
        assertEquals("The light is closer, but there are rocks ahead.", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void reopeningWhileTheScreensAlarmIsPendingWaitsForIt() {
        close(Phone.launch());
        ActivityController<MainGameActivity> game = Phone.launch();
        // Paragraph 2's last message follows a 5 s wait here.
        Story.get(context).getParagraphById(2).statements.get(1).delaySecondsAfter = 5;
        Phone.playUntilChoices(game.get());
        game.get().findViewById(R.id.main_game_activity_choose_a_button).performClick();
        Phone.waitSeconds(3);

        // The first message of paragraph 2 waits 30 s on a DelayService alarm.
        game.pause().resume();
        // Resuming may register the screen's receivers again, so the manifest receivers are moved
        // behind them once more.
        Phone.putManifestReceiversLast();
        RecyclerView list = game.get().findViewById(R.id.story_recycler_view);
        List<String> cells = Phone.cells(list);
        // Resuming does not skip the 30 s wait: the first message of paragraph 2 is still the last
        // cell.
        assertEquals("Okay. Getting into the dinghy.", cells.get(cells.size() - 1));

        // The choices follow the last message, once.
        Phone.waitSeconds(32);
        game.pause().resume();
        Phone.playUntilChoices(game.get());
        cells = Phone.cells(list);
        assertEquals(Arrays.asList("The light is closer, but there are rocks ahead.", "There is a gap between them. Through it, or around?",
                "A:  Through the gap | B:  Around the rocks"), cells.subList(cells.size() - 3, cells.size()));
    }
}
