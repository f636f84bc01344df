/*
 * A drawable wrapper that forwards auto-mirroring reads and writes straight to the wrapped
 * drawable. When its state is mutated, it produces a WrapperState. That state's newDrawable builds
 * another AutoMirrorDrawable, so copies made from the constant state keep the same forwarding.
 */
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class AutoMirrorDrawable extends DrawableWrapperHoneycomb {

    AutoMirrorDrawable(final Drawable drawable) {
        super(drawable);
    }

    AutoMirrorDrawable(final DrawableWrapperDonut.DrawableWrapperState wrapperState, final Resources res) {
        super(wrapperState, res);
    }

    @Override
    public void setAutoMirrored(final boolean mirrored) {
        this.mDrawable.setAutoMirrored(mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return this.mDrawable.isAutoMirrored();
    }

    @Override
    DrawableWrapperDonut.DrawableWrapperState mutateConstantState() {
        // Copies the current mState into a fresh WrapperState, so a mutated drawable no longer
        // shares its state with others built from the old one.
        return new WrapperState(this.mState);
    }

    static final class WrapperState extends DrawableWrapperDonut.DrawableWrapperState {

        WrapperState(final DrawableWrapperDonut.DrawableWrapperState wrapperState) {
            super(wrapperState, null);
        }

        @Override
        public final Drawable newDrawable(final Resources res) {
            // Returning AutoMirrorDrawable here, rather than a plain wrapper, is what keeps
            // auto-mirror forwarding on drawables created from this state.
            return new AutoMirrorDrawable(this, res);
        }
    }
}
