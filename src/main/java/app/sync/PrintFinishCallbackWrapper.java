package app.sync;

import android.support.v4.print.PrintHelper;
import android.support.v4.print.PrintHelperKitkat;

/**
 * Passes the Kitkat print finish callback on to a PrintHelper callback.
 */
public class PrintFinishCallbackWrapper implements PrintHelperKitkat.OnPrintFinishCallback {

    final PrintHelper.__ printHelper;
    final PrintHelper.OnPrintFinishCallback callback;

    public PrintFinishCallbackWrapper(PrintHelper.__ printHelper, PrintHelper.OnPrintFinishCallback callback){
        this.printHelper = printHelper;
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        // Throws NullPointerException if callback was given as null.
        callback.onFinish();
    }
}
