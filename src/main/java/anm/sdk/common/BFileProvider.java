package anm.sdk.common;

import android.support.v4.content.FileProvider;

/**
 * The SDK's file provider, for handing the downloaded update APK to the installer.
 */
public class BFileProvider extends FileProvider {
}
