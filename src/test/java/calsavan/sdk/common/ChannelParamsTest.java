/*
 * Checks the order in which ANMSDK.appInit picks channel params from the installed APK. The apk
 * helper builds a small zip holding a META-INF params file and, when asked, splices an APK Signing
 * Block with a channel pair in front of the central directory. install points the app's sourceDir
 * at that file and runs appInit again. The test then installs three different packages in turn and
 * reads CHParams after each one, so every assertion depends on appInit reading the params afresh
 * from the current sourceDir.
 */
package calsavan.sdk.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calsavan.sdk.ANMSDK;

/**
 * J19: ANMSDK.appInit reads the channel params from the installed APK: a pair in its v2 signing
 * block comes first, then META-INF/abc_ch_params.txt, then the manifest's meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelParamsTest {

    /** A zip holding the META-INF file; with a channel string, an APK Signing Block before its central directory. */
    private static File apk(String metaInf, String channel) throws Exception {
        // The zip is written without a comment, so its end-of-central-directory record is exactly
        // the last 22 bytes, which the splice below relies on.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64]);
            zip.putNextEntry(new ZipEntry("META-INF/abc_ch_params.txt"));
            zip.write(metaInf.getBytes(StandardCharsets.UTF_8));
        }
        byte[] file = bytes.toByteArray();
        // A null channel gives a plain zip, so lookups fall back to the META-INF file and the
        // meta-data.
        if (channel != null) {
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            // Layout: an 8-byte size, the 28-byte signature pair, a pair of 12 header bytes plus
            // the value, then the 24-byte footer (size again and the 16-byte magic); for the
            // channel {"calsavan_GAME_ID":"4004"} (27 bytes) the capacity is 8+28+39+24 = 99.
            ByteBuffer block = ByteBuffer.allocate(8 + (12 + 16) + (12 + value.length) + 24).order(ByteOrder.LITTLE_ENDIAN);
            // The size field excludes only its own 8 bytes, so 99 gives 91, and it is written at
            // both the start and the end of the block.
            long size = block.capacity() - 8;
            block.putLong(size);
            block.putLong(4 + 16).putInt(0x7109871a).put(new byte[16]);     // a signature pair comes first
            // Each pair's length counts its 4-byte id plus its value, so the 27-byte channel is
            // written with length 31.
            block.putLong(4 + value.length).putInt(101010257).put(value);   // the channel pair
            block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer zip = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 16–19 of the end record hold the central directory's start offset; it must
            // grow by the block size, or a reader looking for the block just before the central
            // directory would find entry data instead.
            int eocd = file.length - 22;
            int centralDir = zip.getInt(eocd + 16);
            zip.putInt(eocd + 16, centralDir + block.capacity());
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            // Local entries stay at their offsets, so the central directory's per-entry offsets
            // remain valid; only the central directory and the end record move.
            signed.write(file, 0, centralDir);
            signed.write(block.array());
            signed.write(file, centralDir, file.length - centralDir);
            file = signed.toByteArray();
        }
        File apk = File.createTempFile("base", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), file);
        return apk;
    }

    /** The app is installed from this APK and started again. */
    private static void install(File apk) {
        Application app = RuntimeEnvironment.getApplication();
        // appInit finds the APK through sourceDir, so redirecting it makes the next init read the
        // temp file.
        app.getApplicationInfo().sourceDir = apk.getPath();
        ANMSDK.appInit(app);
    }

    @Test
    public void signingBlockThenMetaInfFileThenMetaData() throws Exception {
        // Before any install, values come from the test app's manifest meta-data.
        assertEquals("1001", CHParams.getParams("calsavan_GAME_ID"));
        assertEquals("2002", CHParams.getParams("ANM_GAME_ID"));   // meta-data loses "ANM"

        install(apk("{\"calsavan_GAME_ID\":\"3003\",\"calsavan_CHANNEL_ID\":\"\"}", null));
        assertEquals("3003", CHParams.getParams("calsavan_GAME_ID"));
        // The META-INF value for the channel id is empty, so the meta-data's "1" is used instead.
        assertEquals("1", CHParams.getParams("calsavan_CHANNEL_ID"));   // an empty value falls through
        assertEquals("qualerio-secret", CHParams.getParams("calsavan_GAME_SECRET"));

        install(apk("{\"calsavan_GAME_ID\":\"3003\",\"calsavan_CHANNEL_ID\":\"33\"}", "{\"calsavan_GAME_ID\":\"4004\"}"));
        // The block's 4004 beats the META-INF file's 3003, while keys the block lacks still
        // resolve through the lower sources.
        assertEquals("4004", CHParams.getParams("calsavan_GAME_ID"));
        assertEquals("33", CHParams.getParams("calsavan_CHANNEL_ID"));   // not in the block
        assertEquals("qualerio-secret", CHParams.getParams("calsavan_GAME_SECRET"));
    }
}
