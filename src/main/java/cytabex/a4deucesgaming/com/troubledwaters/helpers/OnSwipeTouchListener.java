/*
 * Turns raw touch events on a view into directional callbacks. onTouch hands every event to a
 * GestureDetector, whose listener sorts each scroll step by its stronger axis and calls one of the
 * empty hook methods, which a subclass overrides. Vertical steps report how far the finger has
 * travelled vertically since the gesture began, while horizontal steps only signal a direction.
 * The detector reports a scroll many times during one drag, so a single gesture can fire the same
 * hook repeatedly.
 */
package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning the detector's result matters on the first event: onDown returns true, so the
        // view learns the gesture was consumed and keeps receiving its moves.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 10;

        @Override
        public boolean onDown(MotionEvent e) {
            return true; // must return true in order to trigger the next functions!!!
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ignore this event
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            super.onScroll(e1, e2, distanceX, distanceY);

            boolean result = false;

            float diffY = distanceY;
            float diffX = distanceX;

            // distanceX and distanceY are the previous position minus the new one. For a step with
            // distanceY 15 and distanceX 3, the vertical branch wins, and because 15 is positive
            // the finger moved up.
            if (Math.abs(diffY) > Math.abs(diffX)) { // determines whether they were scrolling up/down or left/right
                if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD) { // more than 10 pixels
                    if (diffY > 0) {
                        // Passes e2 minus e1, the travel from the first touch, which is negative
                        // while moving up.
                        onMoveUp(e2.getY() - e1.getY());
                    } else {
                        onMoveDown(e2.getY() - e1.getY());
                    }
                    result = true;
                }
            } else { // they were scrolling left to right
                // more than 10 pixels
                if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD) {
                    if (diffX < 0) { // a negative diffX means the finger moved right
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    result = true;
                }
            }
            return result;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onMoveDown(float yMoveAmount) {
    }

    public void onMoveUp(float yMoveAmount) {
    }

}
