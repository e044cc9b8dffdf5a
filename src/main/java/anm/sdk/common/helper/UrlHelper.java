package anm.sdk.common.helper;

import android.content.Intent;
import android.net.Uri;

import anm.sdk.common.ANMSession;

/**
 * Starts an external viewer for a link from the session's main activity, so that activity must
 * exist when openUrl is called.
 */
public class UrlHelper {

    /**
     * Opens the link in the device's browser.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ANMSession.getMainActivity().startActivity(intent);
    }
}
