/*
 * Static pass-throughs from a View, or from ValueAnimator for the frame delay, to the framework's
 * own property, measurement and layer methods. They cover pivot, scale, rotation, translation,
 * position, alpha and measured state. Two of the helpers also move a view's frame and then make
 * its parent redraw.
 */
package app.sync;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewParent;

public class ViewPropertyCompat {
    /**
     * Pivot coordinates are in the view's own pixels and set the point that scaling and rotation
     * turn around.
     */
    public static void setPivotX(View v, float pivotX) {
        v.setPivotX(pivotX);
    }

    public static void setPivotY(View v, float pivotY) {
        v.setPivotY(pivotY);
    }

    public static void setScaleX(View v, float scaleX) {
        v.setScaleX(scaleX);
    }

    public static void setScaleY(View v, float scaleY) {
        v.setScaleY(scaleY);
    }

    public static float getPivotX(View v) {
        return v.getPivotX();
    }

    public static float getPivotY(View v) {
        return v.getPivotY();
    }

    public static float getScaleX(View v) {
        return v.getScaleX();
    }

    public static float getScaleY(View v) {
        return v.getScaleY();
    }

    /**
     * X and Y are the left or top edge plus the matching translation, in the parent's coordinates.
     */
    public static float getX(View v) {
        return v.getX();
    }

    public static float getY(View v) {
        return v.getY();
    }

    public static float getRotationX(View v) {
        return v.getRotationX();
    }

    public static float getRotationY(View v) {
        return v.getRotationY();
    }

    /**
     * 0 is fully transparent and 1 is fully opaque.
     */
    public static float getAlpha(View v) {
        return v.getAlpha();
    }

    public static float getRotation(View v) {
        return v.getRotation();
    }

    public static float getTranslationX(View v) {
        return v.getTranslationX();
    }

    public static float getTranslationY(View v) {
        return v.getTranslationY();
    }

    public static void setAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    public static void setTranslationX(View v, float translationX) {
        v.setTranslationX(translationX);
    }

    public static void setTranslationY(View v, float translationY) {
        v.setTranslationY(translationY);
    }

    public static void setRotation(View v, float rotation) {
        v.setRotation(rotation);
    }

    public static void setRotationX(View v, float rotationX) {
        v.setRotationX(rotationX);
    }

    public static void setRotationY(View v, float rotationY) {
        v.setRotationY(rotationY);
    }

    public static void setX(View v, float x) {
        v.setX(x);
    }

    public static void setY(View v, float y) {
        v.setY(y);
    }

    public static void setActivated(View v, boolean activated) {
        v.setActivated(activated);
    }

    /**
     * ORs the two measured-state values so a parent can pass a child's too-small flags up the
     * tree.
     */
    public static int combineMeasuredStates(int curState, int newState) {
        return View.combineMeasuredStates(curState, newState);
    }

    /**
     * Packs the measured width into the low bits and state flags such as MEASURED_STATE_TOO_SMALL
     * into the high bits; mask with MEASURED_SIZE_MASK to get the size alone.
     */
    public static int getMeasuredWidthAndState(View view) {
        return view.getMeasuredWidthAndState();
    }

    public static int getMeasuredHeightAndState(View view) {
        return view.getMeasuredHeightAndState();
    }

    /**
     * The height state is shifted down so that the width and height flags both fit in one int.
     */
    public static int getMeasuredState(View view) {
        return view.getMeasuredState();
    }

    /**
     * EXACTLY uses the spec size, AT_MOST caps size and sets the too-small flag when size is over
     * the cap, and UNSPECIFIED keeps size; the childMeasuredState bits are merged into the result.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        return View.resolveSizeAndState(size, measureSpec, childMeasuredState);
    }

    public static int getLayerType(View view) {
        return view.getLayerType();
    }

    /**
     * paint may be null; layerType is one of View's LAYER_TYPE constants.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    /**
     * The time in milliseconds between animation frames, shared by every animator.
     */
    public static long getFrameDelay() {
        return ValueAnimator.getFrameDelay();
    }

    /**
     * Ends any running state-change animations on the view's drawables.
     */
    public static void jumpDrawablesToCurrentState(View view) {
        view.jumpDrawablesToCurrentState();
    }

    /**
     * When false, the parent's saving and restoring of instance state skips this view and its
     * children.
     */
    public static void setSaveFromParentEnabled(View view, boolean enabled) {
        view.setSaveFromParentEnabled(enabled);
    }

    /**
     * Moves the view's top and bottom by offset pixels without a new layout; an offset of 5 moves
     * a 10 to 50 frame to 15 to 55.
     */
    public static void offsetTopAndBottomAndRefresh(View view, int offset) {
        view.offsetTopAndBottom(offset);
        ViewParent parent = view.getParent();
        if (parent != null && (parent instanceof View)) {
            // Nudge the parent's translation back and forth so it gets redrawn
            View parentView = (View) parent;
            float transY = parentView.getTranslationY();
            // Ends on the original value, for example 0 to 1 and back to 0, so the parent's
            // position is unchanged and only the redraw request is left.
            parentView.setTranslationY(1.0f + transY);
            parentView.setTranslationY(transY);
        }
    }

    /**
     * Shifts left and right by offset pixels, then nudges the parent the same way, through its Y
     * translation.
     */
    public static void offsetLeftAndRightAndRefresh(View view, int offset) {
        view.offsetLeftAndRight(offset);
        ViewParent parent = view.getParent();
        if (parent != null && (parent instanceof View)) {
            // Nudge the parent's translation back and forth so it gets redrawn
            View parentView = (View) parent;
            float transY = parentView.getTranslationY();
            parentView.setTranslationY(1.0f + transY);
            parentView.setTranslationY(transY);
        }
    }

    ViewPropertyCompat() {
    }
}
