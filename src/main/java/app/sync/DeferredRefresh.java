package app.sync;

/**
 * Posted runnable that calls updateItems on the host with the index and count captured when it was
 * built.
 */
final class DeferredRefresh
  implements Runnable
{
  private ActionMenuHost owner;
  private int index;
  private int count;

  DeferredRefresh(ActionMenuHost host, int index, int count)
  {
    this.owner = host;
    this.index = index;
    this.count = count;
  }

  @Override
  public final void run()
  {
    ActionMenuHost host = owner;
    owner.containerView.getHandler();
    host.updateItems(null, index, count);
  }
}
