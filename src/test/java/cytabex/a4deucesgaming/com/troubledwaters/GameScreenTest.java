/*
 * Drives the open game screen through its controls: the choice buttons, rewinding from an ending,
 * reset, fast mode, the music and sound switches, the options panel, and the tweet and rate
 * buttons. Each test starts with Phone.launch and moves simulated time on with Phone.waitSeconds.
 * It taps views, or dialog buttons found by their fragment tag. It checks the list's cells,
 * enabled states, drawable resource ids, the Story singleton and values saved in UserPreferences.
 */
package cytabex.a4deucesgaming.com.troubledwaters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cytabex.a4deucesgaming.com.troubledwaters.activities.MainGameActivity;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.UserPreferences;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static RecyclerView list(MainGameActivity game) {
        return game.findViewById(R.id.story_recycler_view);
    }

    private static void tap(MainGameActivity game, int id) {
        game.findViewById(id).performClick();
    }

    /** Drags a switch to the progress and lets go. */
    private static void slide(SeekBar seekBar, int progress) {
        // setProgress alone fires no stop-tracking callback, so the listener is called by hand, as
        // if the finger lifted.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static int backgroundOf(View view) {
        // The drawable resource a view's background was inflated from, so tests compare resource
        // ids rather than drawables.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void choosingMovesTheStoryOnAndANewLaunchShowsItSoFar() {
        ActivityController<MainGameActivity> controller = Phone.launch();
        MainGameActivity game = controller.get();
        Phone.playUntilChoices(game);

        tap(game, R.id.main_game_activity_choose_a_button);
        // Option A of paragraph 1 leads to paragraph 2, and the buttons stay disabled until its
        // options come.
        assertEquals(2, Story.get(context).getCurrentParagraph().id);
        assertFalse(game.findViewById(R.id.main_game_activity_choose_a_button).isEnabled());
        // Cells 0 to 5 are paragraph 1's six messages, so cell 6 is its choice cell, coloured by
        // which option was taken.
        View rewindPoint = Phone.cell(list(game), 6);
        assertEquals(ContextCompat.getColor(context, R.color.chosen_option),
                ((TextView) rewindPoint.findViewById(R.id.cell_choice_one)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.non_chosen_option),
                ((TextView) rewindPoint.findViewById(R.id.cell_choice_two)).getCurrentTextColor());
        // Paragraph 2's first message comes 2 s after the choice, so after 3 s it is cell 7.
        Phone.waitSeconds(3);
        List<String> shown = Phone.cells(list(game));
        assertEquals("Okay. Getting into the dinghy.", shown.get(7));

        // Destroying the screen and clearing the Story singleton makes the relaunch rebuild from
        // saved progress, which must give the same cells and choices.
        controller.pause().stop().destroy();
        Phone.endProcess();
        assertEquals(shown, Phone.cells(list(Phone.launch().get())));
        assertEquals(Arrays.asList(1, 2), UserPreferences.getChoices(context));
    }

    @Test
    public void anEndingOffersRewindToEachChoice() {
        ActivityController<MainGameActivity> controller = Phone.launch();
        MainGameActivity game = controller.get();
        Phone.playUntilChoices(game);
        tap(game, R.id.main_game_activity_choose_a_button);
        Phone.playUntilChoices(game);
        tap(game, R.id.main_game_activity_choose_b_button);
        // A, then B, ends the story; 10 s lets the ending's messages arrive.
        Phone.waitSeconds(10);
        List<String> ending = Phone.cells(list(game));
        assertEquals("Sand under my feet. I made it.", ending.get(ending.size() - 1));
        // Cell 6 is paragraph 1's choice and cell 10 is paragraph 2's, after its three messages in
        // cells 7 to 9. Once the story ends, both take the rewind background.
        View toParagraph2 = Phone.cell(list(game), 6);
        View toParagraph5 = Phone.cell(list(game), 10);
        assertEquals(R.drawable.rewind_button, backgroundOf(toParagraph2));
        assertEquals(R.drawable.rewind_button, backgroundOf(toParagraph5));

        // Tapping a rewind cell asks first; saving and restoring the state must bring the dialog
        // back under its tag on the new screen.
        toParagraph5.performClick();
        // Turning the phone recreates the screen with the dialog still open.
        Phone.waitSeconds(0.1);
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        game = Robolectric.buildActivity(MainGameActivity.class).setup(state).get();
        Phone.tapDialogButton(game, "DialogRestartTag", R.id.fragment_no_button);
        assertNull(game.getSupportFragmentManager().findFragmentByTag("DialogRestartTag"));
        // No leaves the story at paragraph 5.
        assertEquals(5, Story.get(context).getCurrentParagraph().id);

        // Read again from the recreated screen's list, since the old view belongs to the destroyed
        // screen.
        toParagraph2 = Phone.cell(list(game), 6);
        toParagraph2.performClick();
        Phone.tapDialogButton(game, "DialogRestartTag", R.id.fragment_yes_button);
        // Yes rewinds to paragraph 1's choice and drops the later choices. Within 1 s the list
        // shows paragraph 1 and its choice cell, and option B is enabled again.
        assertEquals(1, Story.get(context).getCurrentParagraph().id);
        assertEquals(Arrays.asList(1), Story.get(context).getChoices());
        Phone.waitSeconds(1);
        List<String> rewound = Phone.cells(list(game));
        assertEquals(7, rewound.size());
        assertEquals("A:  Row for the light | B:  Stay with the boat", rewound.get(6));
        assertTrue(game.findViewById(R.id.main_game_activity_choose_b_button).isEnabled());
    }

    @Test
    public void resetAsksThenPlaysTheStoryAgain() {
        MainGameActivity game = Phone.launch().get();
        Phone.playUntilChoices(game);
        // Option B from paragraph 1 leads to paragraph 3.
        tap(game, R.id.main_game_activity_choose_b_button);

        tap(game, R.id.main_game_activity_reset_button);
        Phone.tapDialogButton(game, "DialogResetTag", R.id.fragment_no_button);
        assertNull(game.getSupportFragmentManager().findFragmentByTag("DialogResetTag"));
        // No keeps paragraph 3.
        assertEquals(3, Story.get(context).getCurrentParagraph().id);

        tap(game, R.id.main_game_activity_reset_button);
        Phone.tapDialogButton(game, "DialogResetTag", R.id.fragment_yes_button);
        // Yes keeps only paragraph 1 in the saved choices and restarts the list at the first
        // message; the second follows within 2 s.
        assertEquals(Arrays.asList(1), UserPreferences.getChoices(context));
        assertEquals(Arrays.asList("Hello? Is anyone getting this?"), Phone.cells(list(game)));
        Phone.waitSeconds(2);
        assertEquals(2, Phone.cells(list(game)).size());
    }

    @Test
    public void fastModeShortensTheWaitAfterAMessage() {
        ActivityController<MainGameActivity> controller = Phone.launch();
        MainGameActivity game = controller.get();
        View fastMode = game.findViewById(R.id.main_game_activity_fast_mode_button);
        assertEquals(R.drawable.fast_mode_off, backgroundOf(fastMode));

        // Turning fast mode on asks first, and only after Yes does the background switch resource.
        fastMode.performClick();
        Phone.tapDialogButton(game, "DialogFastModeTag", R.id.fragment_yes_button);
        assertEquals(R.drawable.fast_mode_on, backgroundOf(fastMode));
        // The third message shows at 4 s; its 10 s wait becomes 5 s.
        Phone.waitSeconds(4);
        // The third message comes at 4 s, so the next alarm must be due about 5 s later, half its
        // 10 s wait, within 0.3 s.
        ShadowAlarmManager.ScheduledAlarm delay = Phone.alarms().peekNextScheduledAlarm();
        assertEquals(5.0, (delay.triggerAtTime - SystemClock.elapsedRealtime()) / 1000.0, 0.3);

        // The preference is read after pause. Turning fast mode off needs no dialog: the click
        // alone switches the background.
        controller.pause();
        assertTrue(UserPreferences.getIsFastModeOn(context));
        controller.resume();
        fastMode.performClick();
        assertEquals(R.drawable.fast_mode_off, backgroundOf(fastMode));
        controller.pause();
        assertFalse(UserPreferences.getIsFastModeOn(context));
    }

    @Test
    public void musicAndSoundSwitches() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the screen creates; the first one is the music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<MainGameActivity> controller = Phone.launch();
        MainGameActivity game = controller.get();
        Phone.waitSeconds(1);
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());

        SeekBar musicSwitch = game.findViewById(R.id.main_game_activity_music_switch);
        // Letting go at 80 snaps the switch to 100 and stops the music; at 30 the music plays
        // again within a second.
        slide(musicSwitch, 80);
        assertEquals(100, musicSwitch.getProgress());
        assertFalse(music.isPlaying());
        slide(musicSwitch, 30);
        Phone.waitSeconds(1);
        assertTrue(music.isPlaying());
        slide(musicSwitch, 100);
        // With the switch left at 100, pausing saves music as off.
        controller.pause();
        assertFalse(UserPreferences.getIsMusicOn(context));

        controller.resume();
        SeekBar soundSwitch = game.findViewById(R.id.main_game_activity_sound_switch);
        // The SoundPool's played list grows in place, so comparing its size before and after a
        // step counts the new sounds.
        List<?> sounds = Phone.soundsPlayed(game);
        int before = sounds.size();
        slide(soundSwitch, 100);
        assertFalse(UserPreferences.getIsSoundOn(context));
        // With sound off, 4 s of story adds no sound; with sound back on, the reset button plays
        // one.
        Phone.waitSeconds(4);
        assertEquals(before, sounds.size());
        slide(soundSwitch, 0);
        assertTrue(UserPreferences.getIsSoundOn(context));
        tap(game, R.id.main_game_activity_reset_button);
        assertEquals(before + 1, sounds.size());
    }

    @Test
    public void optionsSlideTheContentUpAndBack() {
        MainGameActivity game = Phone.launch().get();
        ImageView options = game.findViewById(R.id.main_game_activity_options);
        View content = game.findViewById(R.id.main_view_container);

        // A touch down on the options image runs the slide over the next second: the content ends
        // at a translation of -1065 and the arrow flips to options_down.
        options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.waitSeconds(1);
        assertEquals(-1065f, content.getTranslationY(), 0.1f);
        assertEquals(R.drawable.options_down, shadowOf(options.getDrawable()).getCreatedFromResId());

        // A second touch slides the content back to 0 and restores options_up.
        options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.waitSeconds(1);
        assertEquals(0f, content.getTranslationY(), 0.1f);
        assertEquals(R.drawable.options_up, shadowOf(options.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tweetAndRateOpenTheirApps() {
        MainGameActivity game = Phone.launch().get();

        tap(game, R.id.main_game_activity_tweet_button);
        // getNextStartedActivity returns what the screen asked to start: here a view intent for
        // Twitter's web intent, carrying the tweet_text string.
        Intent tweet = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("twitter.com", tweet.getData().getHost());
        assertEquals(game.getString(R.string.tweet_text), tweet.getData().getQueryParameter("text"));

        tap(game, R.id.main_game_activity_rate_button);
        Intent rate = shadowOf(game).getNextStartedActivity();
        // Rate opens the store's page for the app's own package name.
        assertEquals("market://details?id=cytabex.a4deucesgaming.com.troubledwaters", rate.getDataString());
    }
}
