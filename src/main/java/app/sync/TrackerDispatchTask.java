/*
 * Timer job of an EventTracker that alternates between two steps: moving queued events to the
 * dispatcher, and dispatching. A write and its dispatch therefore happen on separate runs.
 */
package app.sync;

import java.util.TimerTask;

final class TrackerDispatchTask extends TimerTask {

	private EventTracker owner;

	TrackerDispatchTask(EventTracker tracker) {
		super();
		this.owner = tracker;
	}

	/**
	 * Each run does one unit of work: it hands the queued events to the dispatcher when any are
	 * waiting, and dispatches only when the queue is empty.
	 */
	@Override
	public final void run() {
		if (owner.queue.size() > 0) {
			owner.dispatcher.write(owner.queue.drainRequests());
			return;
		}
		owner.dispatcher.dispatch();
	}
}
