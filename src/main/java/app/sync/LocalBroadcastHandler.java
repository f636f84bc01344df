package app.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

public final class LocalBroadcastHandler extends Handler {

    private LocalBroadcastManager broadcastManager;

    public LocalBroadcastHandler(final LocalBroadcastManager broadcastManager, final Looper mainLooper) {
        super(mainLooper);
        this.broadcastManager = broadcastManager;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                this.broadcastManager.executePendingBroadcasts();
                break;

            default:
                super.handleMessage(msg);
        }
    }
}
