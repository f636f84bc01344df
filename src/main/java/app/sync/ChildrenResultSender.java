package app.sync;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompatUtils;
import android.support.v4.media.MediaBrowserServiceCompat;

import java.util.List;

/**
 * Delivers a list of children for parentId to one browser client.
 */
public class ChildrenResultSender extends MediaBrowserServiceCompat.Result {
   final MediaBrowserServiceCompat service;
   final MediaBrowserServiceCompat.ConnectionRecord callback;
   final String parentId;
   final Bundle options;

   public ChildrenResultSender(MediaBrowserServiceCompat service, Object resultKey, MediaBrowserServiceCompat.ConnectionRecord callback, String parentId, Bundle options) {
      super(resultKey);
      this.service = service;
      this.callback = callback;
      this.parentId = parentId;
      this.options = options;
   }

   @Override
   void onResultSent(Object resultKey, int flags) {
      List tmpList = (List)resultKey;
      this.sendResult(tmpList, flags);
   }

   void sendResult(List<MediaBrowserCompat.MediaItem> list, int flags) {
      // only deliver to a client that is still connected
      if(this.service.mConnections.get(this.callback.callbacks.asBinder()) == this.callback) {
         List tmpList = list;
         // With bit 1 of flags set, the options are applied to the list before sending; otherwise
         // the list goes out as given.
         if((flags & 1) != 0) {
            tmpList = MediaBrowserCompatUtils.applyOptions(list, this.options);
         }

         try {
            this.callback.callbacks.onLoadChildren(this.parentId, tmpList, this.options);
         } catch (RemoteException ex) {
            // the client can no longer be reached
         }
      }
   }
}
