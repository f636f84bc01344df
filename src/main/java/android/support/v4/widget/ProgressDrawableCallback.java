/*
 * Forwards redraw and scheduling requests from an inner drawable to the wrapping
 * MaterialProgressDrawable, so that drawable invalidates itself and runs animation frames as its
 * own.
 */
package android.support.v4.widget;

import android.graphics.drawable.Drawable;

public final class ProgressDrawableCallback implements Drawable.Callback {
    private MaterialProgressDrawable drawable;

    public ProgressDrawableCallback(MaterialProgressDrawable materialProgressDrawable) {
        this.drawable = materialProgressDrawable;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        this.drawable.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        this.drawable.scheduleSelf(runnable, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.drawable.unscheduleSelf(runnable);
    }
}
