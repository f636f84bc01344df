/*
 * Pager adapter that makes one full-size ImageView per drawable id, in array order, and removes it
 * again when the pager drops the page.
 */
package app.sync;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The welcome slides: one full-size image per drawable id.
 */
final class DrawableSlideAdapter extends PagerAdapter {
    private final int[] drawableIds;
    private final Context context;

    DrawableSlideAdapter(int[] drawableIds, Context context) {
        this.drawableIds = drawableIds;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return drawableIds.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // A new view for every call; destroyItem removes it again when the pager lets the page go.
        ImageView image = new ImageView(context);
        // FIT_CENTER keeps the aspect ratio and shows the whole image.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(drawableIds[position]);
        container.addView(image);
        return image;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
