/*
 * Returns an empty advertising id for every context, null included.
 */
package calsavan.sdk.common.helper;

import android.content.Context;

/**
 * The Google advertising id.
 */
public class GoogleHelper {

    public static String getGoogleAdId(Context context) {
        // The Google Play ad service is not part of this build: no id, and ANMSession keeps "".
        return "";
    }
}
