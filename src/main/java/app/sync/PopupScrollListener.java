/*
 * Forwards scroll-change events to a delegate only while a popup's anchor view still exists. On
 * each event it reads the anchor through the given reflective field of the popup. That field must
 * hold a WeakReference.
 */
package app.sync;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class PopupScrollListener implements ViewTreeObserver.OnScrollChangedListener {

  final Field anchorRefField;

  final PopupWindow popup;

  final ViewTreeObserver.OnScrollChangedListener delegate;

  public PopupScrollListener(final Field anchorRefField, final PopupWindow popup,
      final ViewTreeObserver.OnScrollChangedListener delegate) {
    this.anchorRefField = anchorRefField;
    this.popup = popup;
    this.delegate = delegate;
  }

  @Override
  public final void onScrollChanged() {
    try {
      // An unset field or a reference whose view has been collected drops the event. An
      // IllegalAccessException also ends the call without reaching the delegate.
      WeakReference anchorRef = (WeakReference) anchorRefField.get(popup);
      if (anchorRef != null && anchorRef.get() != null) {
        delegate.onScrollChanged();
      }
    } catch (IllegalAccessException e) {
    }
  }

}
