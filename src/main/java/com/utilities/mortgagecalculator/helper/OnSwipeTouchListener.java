/*
 * onTouch passes every event to a GestureDetector whose private listener calls the enclosing
 * object's three empty hook methods, which subclasses override. Because onDown returns true, every
 * gesture that starts is consumed, and the detector's result tells the view so.
 */
package com.utilities.mortgagecalculator.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings into onSwipeLeft/onSwipeRight and single taps into onClick. Callers
 * override the ones they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both thresholds are raw values, pixels and pixels per second, with no density scaling.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // Returning true on down lets the detector see the rest of the gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onSingleTapUp fires on the lift of a single tap without waiting to rule out a double
            // tap.
            onClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The horizontal movement must dominate. For example, dx −150, dy 40 and vx −800 give
            // onSwipeLeft, while dx 80 is below 100 and returns false.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
