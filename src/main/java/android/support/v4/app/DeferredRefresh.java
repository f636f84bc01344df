package android.support.v4.app;

/**
 * Posted runnable that calls popBackStackState on the host with the index and count captured
 * when it was built.
 */
final class DeferredRefresh
  implements Runnable
{
  private FragmentManagerImpl owner;
  private int index;
  private int count;

  DeferredRefresh(FragmentManagerImpl host, int index, int count)
  {
    this.owner = host;
    this.index = index;
    this.count = count;
  }

  @Override
  public final void run()
  {
    owner.popBackStackState(owner.mHost.getHandler(), null, index, count);
  }
}
