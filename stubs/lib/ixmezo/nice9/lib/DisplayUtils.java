// Stand-in for the Nice9 image-layout library (not served by any registry): display size helper.
package ixmezo.nice9.lib;

import android.content.Context;

public class DisplayUtils {

    /** The display's width in pixels. */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
