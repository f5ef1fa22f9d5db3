/*
 * Drives a plain View with synthetic touch sequences and records which OnSwipeTouchListener hooks
 * fire, and in what order. The drag helper turns coordinate pairs into one down event, a move
 * event per middle pair and an up event at the last pair.
 */
package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> moves = new ArrayList<>();
    private final View view = new View(context);

    /**
     * Points are x,y pairs and need at least one pair. Event times are i × 10 ms, so each move
     * follows the one before it.
     */
    private void drag(float... points) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        // The up event repeats the last point. Its step from the last move is zero, so it adds no
        // hook call.
        view.dispatchTouchEvent(MotionEvent.obtain(0, points.length * 10, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
    }

    @Test
    public void dragsReachTheHooksByDirection() {
        view.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onMoveUp(float yMoveAmount) {
                moves.add("up " + yMoveAmount);
            }

            @Override
            public void onMoveDown(float yMoveAmount) {
                moves.add("down " + yMoveAmount);
            }

            @Override
            public void onSwipeLeft() {
                moves.add("left");
            }

            @Override
            public void onSwipeRight() {
                moves.add("right");
            }
        });

        // Each move here steps more than 10 pixels, so each gives one call. The amount passed is
        // measured from the down point: 240 − 300 = −60, then 200 − 300 = −100.
        drag(100, 300, 100, 240, 100, 200);
        drag(100, 100, 100, 160, 100, 200);
        // Horizontal hooks take no amount, and each qualifying move calls them again, giving
        // "right" twice.
        drag(100, 100, 160, 100, 200, 100);
        drag(200, 100, 140, 100, 100, 100);
        // A move of 10 pixels or less between two events reaches no hook.
        drag(100, 100, 130, 100, 138, 100);

        assertEquals(List.of("up -60.0", "up -100.0", "down 60.0", "down 100.0",
                "right", "right", "left", "left", "right"), moves);
    }
}
