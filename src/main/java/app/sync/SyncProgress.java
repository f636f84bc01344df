/*
 * An int limit and index with setters, plus increment; SyncMLClient passes one into each session
 * it runs.
 */
package app.sync;

/**
 * Progress of a sync: limit and index accessors, and a step of the index.
 */
public abstract interface SyncProgress
{
	public abstract int getLimit();

	public abstract void setLimit(int limit);

	public abstract int getIndex();

	public abstract void setIndex(int index);

	public abstract void increment();
}
