package app.sync;

import android.support.v4.view.ViewCompat;

final class LayerTypeRunnable
  implements Runnable
{
  private ActionMenuHost.ItemHolder holder;

  LayerTypeRunnable(ActionMenuHost.ItemHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public final void run()
  {
    // 2 is View.LAYER_TYPE_HARDWARE. A null paint leaves the layer with default paint.
    ViewCompat.setLayerType(holder.itemView, 2, null);
  }
}
