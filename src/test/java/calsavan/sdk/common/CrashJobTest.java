/*
 * Checks that a crash on any thread after start-up is logged under the BG_SDK tag with the SDK
 * version and cause chain, then handed to the handler that was installed before. The class-level
 * setup installs that earlier handler first, and the test counts the crashes it receives.
 */
package calsavan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J17: after ANMSDK.appInit, an uncaught exception is logged by CrashHandler and handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobTest {

    /** The handler the process had before the app started. */
    private static final List<Throwable> before = new ArrayList<>();

    @BeforeClass
    public static void processHandler() {
        // Set before the Robolectric application starts for the test, so this is the handler
        // CrashHandler finds in place and must pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> before.add(ex));
    }

    @Test
    public void crashIsLoggedWithSdkVersionAndHandedToPreviousHandler() throws Exception {
        // The nested cause makes the log show a "Caused by" line as well as the top exception.
        IllegalStateException boom = new IllegalStateException("boom", new ArithmeticException("zero"));
        Thread worker = new Thread(() -> {
            throw boom;
        });
        worker.start();
        worker.join();   // CrashHandler waits 10 s before handing the crash on

        // Exactly one delivery: the crash reaches the earlier handler once, and it is the same
        // object that was thrown.
        assertEquals(1, before.size());
        assertSame(boom, before.get(0));
        String log = ShadowLog.getLogsForTag("BG_SDK").toString();
        // The version text and the exception's first line must be adjacent, separated only by a
        // newline.
        assertTrue(log, log.contains("发生了崩溃,SDK版本:1.3.2\njava.lang.IllegalStateException: boom"));
        assertTrue(log, log.contains("Caused by:java.lang.ArithmeticException: zero"));
    }
}
