/*
 * A SyncAdapter that does nothing: no method changes any state or fills the vectors it gets, the
 * item queries and fillItem report false, sizes are 0, and readChunk returns null.
 */
package app.sync;

import java.util.Vector;

public final class NoOpAppointmentDB implements SyncAdapter
{
	@Override
	public final void markSynced(DataItem syncItem)
	{
	}

	@Override
	public final void close()
	{
	}

	@Override
	public final void clearAll()
	{
	}

	@Override
	public final boolean getAllItems(Vector objectList)
	{
		return false;
	}

	@Override
	public final boolean getChangedItems(Vector objectList)
	{
		return false;
	}

	@Override
	public final long getItemSize(DataItem currentItem)
	{
		return 0L;
	}

	@Override
	public final void open()
	{
	}

	@Override
	public final boolean fillItem(DataItem currentItem)
	{
		return false;
	}

	@Override
	public final void processItems(Vector syncItems)
	{
	}

	@Override
	public final char[] readChunk(DataItem currentItem, long chunkSize)
	{
		return null;
	}
}
