package app.sync;

import android.support.v4.widget.ContentLoadingProgressBar;

public final class ProgressBarHideRunnable implements Runnable {
	private ContentLoadingProgressBar progressBar;

	public ProgressBarHideRunnable(ContentLoadingProgressBar paramContentLoadingProgressBar) {
		this.progressBar = paramContentLoadingProgressBar;
	}

	/**
	 * Clears the pending-hide flag and start time before hiding; 8 is GONE.
	 */
	public final void run() {
		this.progressBar.mPostedHide = false;
		this.progressBar.mStartTime = -1L;
		this.progressBar.setVisibility(8);
	}
}
