/*
 * Checks the opening of the story on a fresh launch. The first message shows at once with the
 * choice buttons disabled, and later messages arrive as simulated time passes. After the last
 * message a choice cell appears and both buttons are enabled.
 */
package cytabex.a4deucesgaming.com.troubledwaters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cytabex.a4deucesgaming.com.troubledwaters.activities.MainGameActivity;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void paragraphOnePlaysMessageByMessageThenOffersBothOptions() {
        MainGameActivity game = Phone.launch().get();
        RecyclerView list = game.findViewById(R.id.story_recycler_view);
        Button a = game.findViewById(R.id.main_game_activity_choose_a_button);
        Button b = game.findViewById(R.id.main_game_activity_choose_b_button);

        assertEquals(Arrays.asList("Hello? Is anyone getting this?"), Phone.cells(list));
        assertFalse(a.isEnabled());

        // The third message, at 4 s, waits 10 s on a DelayService alarm before the fourth.
        Phone.waitSeconds(13);
        assertEquals(3, list.getAdapter().getItemCount());
        // By 20 s the fourth message has come at 15 s, followed by the rest of the paragraph and
        // the choice cell.
        Phone.waitSeconds(7);

        assertEquals(Arrays.asList(
                "Hello? Is anyone getting this?",
                "This is Alex. The storm hit our boat last night.",
                "The engine is dead and the radio barely works.",
                "Sorry, had to bail water.",
                "I can see a light on the coast.",
                "Should I row for it, or stay with the boat?",
                "A:  Row for the light | B:  Stay with the boat"), Phone.cells(list));
        assertTrue(a.isEnabled());
        assertTrue(b.isEnabled());
    }
}
