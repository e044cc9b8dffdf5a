/*
 * Reads a view's background tint once, caches it in a static field as six hex digits, and returns
 * it on later calls whatever view is passed. For tint 0xFF336699, toHexString gives "ff336699",
 * and dropping the alpha pair leaves "336699". A null view returns "ffffff" uncached.
 */
package anm.sdk.common.helper;

import android.os.Build;
import android.view.View;

public class ColorHelper {
    private static String bgColor = "";

    public static String getBGColor(View contentView){
        if(bgColor.isEmpty()){
            if(contentView!=null){
                // A view with no background tint has no tint list: bgColor then stays "".
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP && contentView.getBackgroundTintList() != null) {
                    bgColor = Integer.toHexString(contentView.getBackgroundTintList().getDefaultColor());
                }
                // Only eight-character strings lose their alpha pair. A tint whose alpha is below
                // 0x10 gives seven digits and is kept whole.
                if (bgColor.length()==8) {
                    bgColor = bgColor.substring(2);
                }
            }else{
                return "ffffff";
            }
        }

        return bgColor;
    }
}
