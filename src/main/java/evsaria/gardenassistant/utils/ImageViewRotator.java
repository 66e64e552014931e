/*
 * Touch listener that turns an ImageView to follow a finger around its pivot. A down event starts
 * dragging. Each move computes the angle from the pivot to the touch point and animates from the
 * previous angle to it. A secondary pointer lifting stops dragging. The last angle is kept so it
 * can be read back or restored with setPosition.
 */
package evsaria.gardenassistant.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ImageViewRotator implements View.OnTouchListener {

    private ImageView view = null;

    private final int NONE = 0;
    private final int DRAG = 1;

    private boolean centered = false;
    private int mode = NONE;
    private int prevRotation = 0;

    public ImageViewRotator(ImageView view) {

        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Switches to whichever view received the touch, so later setPosition calls act on that
        // view.
        view = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {

                    onActionMoveDrag(view, event);
                }
                break;
        }

        // Consuming every event keeps the move events of the gesture coming to this listener.
        return true;
    }

    private void onActionDown(MotionEvent event) {

        mode = DRAG;
    }

    private void onActionMoveDrag(ImageView v, MotionEvent event) {

        float pivotX = v.getPivotX();
        float pivotY = v.getPivotY();

        // The y difference is flipped for screen coordinates, so atan2 gives a counterclockwise
        // angle. Negating it gives a clockwise one, as RotateAnimation expects. Example: a touch
        // straight below the pivot gives atan2 -90°, negated to 90; a touch to the left gives 180,
        // negated to -180, then 180 after adding 360.
        int rotation = -getAngle(pivotX, pivotY, event.getX(), event.getY());
        if(rotation < 0)
            rotation += 360;

        if (rotation > 360) {
            rotation -= 360;
        }

        RotateAnimation animation = new RotateAnimation(prevRotation, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the final angle once the animation ends, since the view's own rotation
        // is never changed.
        animation.setFillAfter(true);
        animation.setDuration(100);
        v.startAnimation(animation);
        prevRotation = rotation;
    }

    private void onPointerUp(MotionEvent event) {

        mode = NONE;
    }

    private int getAngle(float pivotX, float pivotY, float touchX, float touchY) {

        double angle;

        angle = Math.toDegrees(Math.atan2(pivotY - touchY, touchX - pivotX));

        return (int) angle;
    }

    public int getAngle() {
        return prevRotation;
    }

    /**
     * Animates from 0 to the angle in 10 ms and stores it as the starting angle of the next drag.
     */
    public void setPosition(int angle) {

        prevRotation = angle;

        RotateAnimation animation = new RotateAnimation(0, prevRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(10);
        view.startAnimation(animation);
    }
}
