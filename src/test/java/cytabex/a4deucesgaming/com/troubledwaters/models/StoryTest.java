/*
 * Checks how Story moves along the paragraph path through its chooseA, chooseB, rewindToPosition
 * and reset calls. After each step the test compares the in-memory story with what UserPreferences
 * has stored.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cytabex.a4deucesgaming.com.troubledwaters.Phone;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calls Phone.endProcess before Story.get so that each test starts from its own Story
     * positioned at the given statement.
     */
    private Story storyAt(int statement) {
        Phone.endProcess();
        Story story = Story.get(context);
        story.setCurrentStatement(context, statement);
        return story;
    }

    @Test
    public void choicesFollowTheOptionsAndANewProcessResumesThere() {
        Story story = storyAt(5);
        story.chooseA(context);
        // From statement 5, option A leads to paragraph 2. Option B from there leads to paragraph
        // 5 and resets the statement to 0.
        assertEquals(2, story.getCurrentParagraph().id);
        story.chooseB(context);
        assertEquals(5, story.getCurrentParagraph().id);
        assertEquals(0, story.getCurrentStatement());

        // The stored path begins with paragraph 1 and then lists each paragraph reached, giving
        // [1, 2, 5].
        assertEquals(Arrays.asList(1, 2, 5), UserPreferences.getChoices(context));
        assertEquals(0, (int) UserPreferences.getCurrentStatement(context));
        Phone.endProcess();
        // A Story obtained after Phone.endProcess is at paragraph 5, the last one chosen.
        assertEquals(5, Story.get(context).getCurrentParagraph().id);
    }

    @Test
    public void rewindCutsThePathBeforeTheParagraphAndShowsItsEnd() {
        Story story = storyAt(5);
        story.chooseA(context);
        story.chooseB(context);

        // Rewinding to paragraph 5 drops it and everything after it from the path, leaving [1, 2].
        // Paragraph 2 becomes current, and the stored statement becomes 3.
        story.rewindToPosition(context, 5);
        assertEquals(Arrays.asList(1, 2), UserPreferences.getChoices(context));
        assertEquals(2, story.getCurrentParagraph().id);
        assertEquals(3, (int) UserPreferences.getCurrentStatement(context));

        // An id that is not on the path leaves the path as it is.
        story.rewindToPosition(context, 4);
        assertEquals(Arrays.asList(1, 2), story.getChoices());
    }

    @Test
    public void resetGoesBackToTheFirstParagraphAndForgetsNotifications() {
        Story story = storyAt(5);
        story.chooseB(context);
        story.addNotification(1);
        // Saves a non-empty notification list, so that the check after reset shows reset clears
        // it.
        story.saveNotifications(context);

        story.reset(context);
        assertEquals(1, story.getCurrentParagraph().id);
        // After reset the path holds only the first paragraph, and the statement is 0.
        assertEquals(Arrays.asList(1), UserPreferences.getChoices(context));
        assertEquals(0, (int) UserPreferences.getCurrentStatement(context));
        assertEquals(Arrays.asList(), UserPreferences.getNotifications(context));
    }
}
