/*
 * Static forwarders that return a TextView's maximum and minimum line limits, read straight from
 * the view.
 */
package app.sync;

import android.widget.TextView;

public class TextViewLines {
        TextViewLines() {}

        public static int getMaxLines(TextView view) {
                return view.getMaxLines();
        }

        public static int getMinLines(TextView view) {
                return view.getMinLines();
        }
}
