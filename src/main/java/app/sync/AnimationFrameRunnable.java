package app.sync;

class AnimationFrameRunnable implements Runnable {

	final AnimatorProvider.AnimationHolder host;

	AnimationFrameRunnable(AnimatorProvider.AnimationHolder paramAnimationHolder) {
		this.host = paramAnimationHolder;
	}

	/**
	 * Fraction is elapsed over duration, 150 of 300 ms giving 0.5; a detached target ends at once.
	 */
	public void run() {
		float f = (float) (this.host.getTime() - this.host.startTime)
				/ this.host.duration;
		if ((f > 1.0F) || (this.host.target.getParent() == null))
			f = 1.0F;
		this.host.fraction = f;
		this.host.dispatchUpdate();
		if (this.host.fraction >= 1.0F) {
			this.host.dispatchEnd();
			return;
		}
		this.host.target.postDelayed(this.host.frameRunnable, 16L);
	}
}
