/*
 * Runs the forced-update window end to end. showStrongUpdate opens a popup, and its ok button
 * enqueues a DownloadManager request. The test fakes a finished or failed download by writing the
 * file and setting the shadow request's status, then idles the main looper so the window's check
 * of the download runs. On success the window reports completion and starts an ACTION_VIEW install
 * intent whose content URI the file provider must resolve back to the written file. On failure the
 * button turns into a retry and no activity starts.
 */
package calsavan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import com.qualerio.BActivity;
import com.qualerio.Backend;

/** J14: the forced update downloads the new APK and installs it through BFileProvider. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    /**
     * Resolves the id by name at run time from the package's resources, so the tests need no
     * generated R class.
     */
    private static View view(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", "com.qualerio"));
    }

    @Test
    public void updateButtonDownloadsThenInstallsThroughFileProvider() throws Exception {
        Backend.start();
        BActivity activity = Robolectric.buildActivity(BActivity.class).setup().get();
        TipsManager.getInstance().showStrongUpdate(activity, "https://sdk-host.example/game-2.0.apk", "必须更新到 2.0");
        // The update window is taken as the newest popup the application has shown.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("必须更新到 2.0", ((TextView) view(window, "bg_content")).getText().toString());

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, an id a device never hands out: another download comes first.
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://example.org/other.zip")));
        view(window, "bg_btn_ok").performClick();
        ShadowDownloadManager downloads = shadowOf(manager);
        // Two requests: the unrelated one at index 0 and the update at index 1, which is why
        // getRequest(1) is the one inspected.
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(1));
        assertEquals("https://sdk-host.example/game-2.0.apk", request.getUri().toString());
        // Robolectric's download cursor reports sizes as 0, so the first query finds it complete.
        File apk = new File(request.getDestination().getPath());
        // Exactly two bytes are written at the request's own destination; the provider's SIZE
        // column must later report this same 2.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // Setting the status does nothing visible by itself; the looper idle that follows lets the
        // window's poll see the success and react.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) view(window, "bg_progress")).getProgress());
        assertEquals("下载结束", ((TextView) view(window, "bg_progress_des")).getText().toString());
        assertEquals("立即安装", ((TextView) view(window, "bg_btn_ok")).getText().toString());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.qualerio.fileprovider", install.getData().getAuthority());
        // Masking the flags tests that the read-grant bit is set without caring which other flags
        // are present.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The installer finds the downloaded APK through the provider.
        try (Cursor served = activity.getContentResolver().query(install.getData(), null, null, null, null)) {
            served.moveToFirst();
            assertEquals(apk.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(2, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        Backend.start();
        BActivity activity = Robolectric.buildActivity(BActivity.class).setup().get();
        TipsManager.getInstance().showStrongUpdate(activity, "https://sdk-host.example/game-2.1.apk", "必须更新到 2.1");
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://example.org/other.zip")));
        shadowOf(activity).clearNextStartedActivities();   // the permission request at start
        view(window, "bg_btn_ok").performClick();
        // The failure is set on index 1, the update's request, leaving the unrelated download
        // untouched.
        shadowOf(shadowOf(manager).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重试", ((TextView) view(window, "bg_btn_ok")).getText().toString());
        // Null proves no install intent was started once the earlier permission request was
        // cleared.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
