package app.sync;

/**
 * Limit and index accessors with a reset.
 */
public abstract interface ValueHolder
{
	public abstract int getLimit();

	public abstract void setLimit(int limit);

	public abstract int getIndex();

	public abstract void setIndex(int index);

	public abstract void reset();
}
