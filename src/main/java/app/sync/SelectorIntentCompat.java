/*
 * Static pass-through to Intent's factory for a main launcher intent whose selector has the given
 * action and category.
 */
package app.sync;

import android.content.Intent;

public class SelectorIntentCompat {
	SelectorIntentCompat() {}

	public static Intent makeMainSelectorIntent(String selectorAction, String selectorCategory) {
		return Intent.makeMainSelectorActivity(selectorAction, selectorCategory);
	}
}
