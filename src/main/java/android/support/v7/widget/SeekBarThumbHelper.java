/*
 * Extends progress-bar attribute loading to a SeekBar's thumb. The base helper reads its
 * attributes first, then android:thumb is read from the same attrs and default style and, when it
 * resolves, set as the thumb.
 */
package android.support.v7.widget;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarThumbHelper extends AppCompatProgressBarHelper {
    private static final int[] THUMB_ATTRS = new int[]{
            android.R.attr.thumb
    };
    private final SeekBar seekBar;

    public SeekBarThumbHelper(SeekBar seekBar, AppCompatDrawableManager drawableManager) {
        super(seekBar, drawableManager);
        this.seekBar = seekBar;
    }

    @Override
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, defStyleAttr);
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(this.seekBar.getContext(), attrs, THUMB_ATTRS, defStyleAttr, 0);
        // Index 0 is the only entry of THUMB_ATTRS; a null result leaves the SeekBar's current
        // thumb in place.
        Drawable thumbDrawable = a.getDrawableIfKnown(0);
        if (thumbDrawable != null) {
            this.seekBar.setThumb(thumbDrawable);
        }
        a.recycle();
    }
}
