/*
 * Lets Robolectric tests share one stub server process: start launches it only if nothing answers
 * on ports 80 and 443, the admin calls read back over HTTP what it received, and waitFor runs the
 * main looper while real network answers arrive. Callers start the server before anything reaches
 * the network, and the query helpers throw when a path was never requested.
 */
package com.qualerio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support: starts the back-end stand-in (stubs/server) unless one is running, reads what it
 * was sent through its admin calls, and runs the main looper while an answer is on its way.
 */
public class Backend {

    private static final String ADMIN = "http://127.0.0.1/__stub/";

    /**
     * Synchronized so that two threads of one JVM cannot both find nothing listening and launch
     * two servers.
     */
    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        // Runs the server source file directly with this JVM's java launcher; the keystore path
        // and the log file come from system properties.
        String java = System.getProperty("java.home") + "/bin/java";
        // It stops by itself two minutes after the last request, so that test JVMs may share it.
        new ProcessBuilder(java, "stubs/server/SdkServer.java", System.getProperty("stub.keystore"), "changeit", "120")
                .redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("stub.log")))
                .start();
        // Polls every 100 ms for up to 300 tries, about 30 s, and returns either way.
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // Both sockets must connect; try-with-resources closes them at once.
        try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The requests the stand-in received whose path ends with the suffix, oldest first. */
    public static JSONArray requests(String pathSuffix) throws Exception {
        return new JSONArray(admin("GET", "requests?path=" + pathSuffix));
    }

    /** The params of the last request whose path ends with the suffix. */
    public static JSONObject lastParams(String pathSuffix) throws Exception {
        JSONArray all = requests(pathSuffix);
        // With no matching request the index is -1 and getJSONObject throws.
        return all.getJSONObject(all.length() - 1).getJSONObject("params");
    }

    /** The SMS code the stand-in last sent to the phone. */
    public static String sms(String phone) throws Exception {
        return new JSONObject(admin("GET", "sms?phone=" + phone)).getString("code");
    }

    public static String admin(String method, String call) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ADMIN + call).openConnection();
        connection.setRequestMethod(method);
        // HttpURLConnection throws an IOException here when the server answers with an error
        // status.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * Runs the main looper until the condition holds, as answers come back on it; the looper's
     * clock moves on as the real one does.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass moves the looper clock 25 ms and sleeps 25 ms of real time, so looper timers
        // and network threads advance together; 800 passes allow about 20 s before the timeout.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
