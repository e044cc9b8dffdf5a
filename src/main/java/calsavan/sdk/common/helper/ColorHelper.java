/*
 * Derives a six-digit hex background colour from a view's tint list and caches it in a static
 * field once a non-empty value is found. A null view returns ffffff without caching, and a missing
 * tint list leaves the cache empty, so the next call tries again.
 */
package calsavan.sdk.common.helper;

import android.os.Build;
import android.view.View;

public class ColorHelper {

    private static String bgColor = "";

    public static String getBGColor(View view) {
        if (bgColor.isEmpty()) {
            if (view == null)
                return "ffffff";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.getBackgroundTintList() != null) {
                bgColor = Integer.toHexString(view.getBackgroundTintList().getDefaultColor());
            }
            // An eight-digit value includes the alpha byte, which is removed here: ff3366cc
            // becomes 3366cc.
            bgColor = bgColor.length() == 8 ? bgColor.substring(2) : bgColor;
        }
        return bgColor;
    }
}
