package anm.sdk.common.helper;

import android.content.Context;

/**
 * Gives every caller the same empty id, whatever context is passed.
 */
public class GoogleHelper {

    // The Google ad service is not part of this build: there is no ad id, and the GAID stays "".
    public static String getGoogleAdId(Context context) {
        return "";
    }
}
