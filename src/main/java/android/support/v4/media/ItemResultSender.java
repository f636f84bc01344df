/*
 * Adapts a media browser service result to a ResultReceiver: the sent value is taken as one
 * MediaItem, put in a Bundle under media_item and sent with result code 0.
 */
package android.support.v4.media;

import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

public class ItemResultSender extends MediaBrowserServiceCompat.Result {
   final MediaBrowserServiceCompat service;
   final ResultReceiver receiver;

   public ItemResultSender(MediaBrowserServiceCompat service, Object resultKey, ResultReceiver receiver) {
      super(resultKey);
      this.service = service;
      this.receiver = receiver;
   }

   @Override
   void onResultSent(Object result, int flags) {
      this.sendItem((MediaBrowserCompat.MediaItem)result, flags);
   }

   /**
    * The flags argument is ignored, and a null item is still sent as a null media_item entry with
    * the same code 0.
    */
   void sendItem(MediaBrowserCompat.MediaItem item, int flags) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("media_item", item);
      this.receiver.send(0, bundle);
   }
}
