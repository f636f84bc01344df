/*
 * Wraps ActivityOptions built for scene-transition animations. The static factories are the only
 * way to create an instance, toBundle yields the options as a Bundle for an activity start, and
 * update merges another wrapper's options into this one.
 */
package app.sync;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

public class ActivityOptionsCompat
{
    private final ActivityOptions options;

    public static ActivityOptionsCompat makeSceneTransition(Activity activity, View sharedElement, String sharedElementName)
    {
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    public static ActivityOptionsCompat makeSceneTransitionWithPairs(Activity activity, View[] sharedElements, String[] sharedElementNames)
    {
        Pair[] pairs = null;

        // Views and names are paired by index, so sharedElementNames needs at least as many
        // entries as sharedElements; with null views, null pairs go to the platform.
        if(sharedElements != null)
        {
            pairs = new Pair[sharedElements.length];

            for(int i = 0; i < pairs.length; i ++)
            {
                pairs[i] = Pair.create(sharedElements[i], sharedElementNames[i]);
            }
        }
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, pairs));
    }

    private ActivityOptionsCompat(ActivityOptions options)
    {
        this.options = options;
    }

    public Bundle toBundle()
    {
        return options.toBundle();
    }

    public void update(ActivityOptionsCompat options)
    {
        this.options.update(options.options);
    }
}
