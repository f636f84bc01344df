/*
 * A Runnable that calls the owner's advanceAnimation each time it runs, so one step can be posted
 * to run later.
 */
package app.sync;

/**
 * Wraps HostActivity.advanceAnimation so it can be posted and run later.
 */
final class AnimationStepRunnable implements Runnable {
    private HostActivity owner;

    AnimationStepRunnable(HostActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.advanceAnimation();
    }
}
