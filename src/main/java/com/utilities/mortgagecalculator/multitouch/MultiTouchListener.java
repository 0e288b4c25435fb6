package com.utilities.mortgagecalculator.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales and rotates it with two. Touch points are
 * mapped through the view's own matrix, so they are measured in the parent's space and do not
 * shift while the view moves, turns or grows under the fingers.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setLast(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] points = points(view, event, 0, 1);
                    startDistance = distance(points);
                    startAngle = angle(points);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with the finger that stays down.
                if (event.getPointerCount() == 2) {
                    setLast(view, event, event.getActionIndex() == 0 ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float[] points = points(view, event, 0, 1);
                    if (startDistance > 0) {
                        float scale = startScale * distance(points) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(points) - startAngle);
                } else {
                    float[] point = points(view, event, 0);
                    view.setTranslationX(view.getTranslationX() + point[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + point[1] - lastY);
                    // The view moved with the finger, so the finger's place is the new last one.
                    lastX = point[0];
                    lastY = point[1];
                }
                break;
        }
        return true;
    }

    private void setLast(View view, MotionEvent event, int pointerIndex) {
        float[] point = points(view, event, pointerIndex);
        lastX = point[0];
        lastY = point[1];
    }

    /** The given pointers as x, y pairs in the parent's space (less the view's left and top). */
    private static float[] points(View view, MotionEvent event, int... pointerIndexes) {
        float[] points = new float[pointerIndexes.length * 2];
        for (int i = 0; i < pointerIndexes.length; i++) {
            points[2 * i] = event.getX(pointerIndexes[i]);
            points[2 * i + 1] = event.getY(pointerIndexes[i]);
        }
        view.getMatrix().mapPoints(points);
        return points;
    }

    private static float distance(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
