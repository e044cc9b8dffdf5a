package calsavan.sdk.common;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own FileProvider (authority "<package>.fileprovider"), through which ApkHelper hands
 * the downloaded update APK to the installer. A subclass, so its manifest entry cannot clash with
 * a FileProvider the game declares itself.
 */
public class BFileProvider extends FileProvider {
}
