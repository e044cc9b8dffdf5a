/*
 * Locates the APK's signing block by walking the ZIP from its end: findEocd finds the End of
 * Central Directory record, getSocdOffset reads where the central directory starts, and
 * getSignV2Block reads the 24-byte footer just before it, checks the magic and both size fields,
 * then loads the whole block. readFully does every read at an absolute file offset, and readString
 * and safeClose help a caller parse the pairs and close the file.
 */
package calsavan.sdk.common.helper.v2sign;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * ZIP and APK Signing Block reading for ChannelInfoReaderV2 (APK Signature Scheme v2 layout: the
 * signing block sits right before the central directory; it is its size (uint64), the ID-value
 * pairs, its size again and the magic "APK Sig Block 42"; all numbers little-endian).
 */
class Utils {
    /**
     * The ZIP signature that opens an EOCD record; 22 is the record's size with an empty comment,
     * whose 2-byte comment length sits at byte 20 and 4-byte central directory offset at byte 16.
     */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_COMMENT_LENGTH_OFFSET = 20;
    private static final int EOCD_CD_OFFSET_OFFSET = 16;
    private static final byte[] APK_SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes();
    /**
     * The footer after the pairs: the size again (8) and the magic (16).
     */
    private static final int FOOTER_SIZE = 8 + 16;

    /**
     * Carries two results of one read; getSignV2Block returns the block's offset and bytes in it.
     */
    static class Pair<A, B> {
        public final A first;
        public final B second;

        Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * The path of the installed APK, or null.
     */
    static String getApkPath(Context context) {
        try {
            // Any exception, such as one from a null context, gives null rather than throwing.
            return context.getApplicationInfo().sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The End of Central Directory record (little-endian, position 0), or null when the file is
     * not a ZIP. The record is searched from the end, over a comment of up to 65535 bytes.
     */
    static ByteBuffer findEocd(FileChannel channel) throws IOException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            return null;
        }
        // The record starts at most 22 + 65535 bytes from the end, so only that tail is read; a
        // 100-byte file is read whole, from offset 0.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        long tailStart = fileSize - tailSize;
        ByteBuffer tail = ByteBuffer.allocate(tailSize).order(ByteOrder.LITTLE_ENDIAN);
        readFully(channel, tail, tailStart);
        // Scanning downward from the last place a 22-byte record fits finds the record nearest the
        // end first.
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) != EOCD_SIGNATURE) {
                continue;
            }
            int commentLength = tail.getShort(pos + EOCD_COMMENT_LENGTH_OFFSET) & 0xffff;
            // Accepted only if its comment ends exactly at the file's end, so signature bytes
            // inside a comment fail; e.g. tail 100, match at 70 with comment length 8: 70 + 22 + 8
            // = 100, accepted.
            if (pos + EOCD_MIN_SIZE + commentLength == tailSize) {
                tail.position(pos);
                // slice gives a big-endian buffer, so the order is set again for the little-endian
                // fields.
                return tail.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return null;
    }

    /**
     * The start of the central directory, from the EOCD record.
     */
    static int getSocdOffset(ByteBuffer eocd) {
        // The order is set again since a caller's buffer may be big-endian; the 4 bytes are read
        // as a signed int.
        return eocd.order(ByteOrder.LITTLE_ENDIAN).getInt(EOCD_CD_OFFSET_OFFSET);
    }

    /**
     * The APK Signing Block that ends at the central directory: first its offset in the file,
     * second the whole block (little-endian, from its leading 8-byte size field to the end of
     * the magic). Null when there is no such block (a v1-only APK).
     */
    static Pair<Long, ByteBuffer> getSignV2Block(RandomAccessFile apk, long centralDirOffset) throws IOException {
        // Too close to the file start for a footer to fit before the central directory.
        if (centralDirOffset < FOOTER_SIZE) {
            return null;
        }
        ByteBuffer footer = ByteBuffer.allocate(FOOTER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        readFully(apk.getChannel(), footer, centralDirOffset - FOOTER_SIZE);
        byte[] magic = new byte[APK_SIG_BLOCK_MAGIC.length];
        // Footer bytes 0 to 7 are the size, bytes 8 to 23 the magic.
        footer.position(8);
        footer.get(magic);
        if (!Arrays.equals(magic, APK_SIG_BLOCK_MAGIC)) {
            return null;
        }
        // The footer's copy of the size; it must cover at least the footer itself (24) and, with
        // the 8-byte leading field, fit in one int-sized buffer.
        long sizeInFooter = footer.getLong(0);
        // The size counts everything after the leading size field: pairs + footer.
        if (sizeInFooter < FOOTER_SIZE || sizeInFooter > Integer.MAX_VALUE - 8) {
            return null;
        }
        // Example: central directory at 10000 and size 4096 put the block at 10000 - 4096 - 8 =
        // 5896, read as 4104 bytes.
        long blockOffset = centralDirOffset - sizeInFooter - 8;
        if (blockOffset < 0) {
            return null;
        }
        ByteBuffer block = ByteBuffer.allocate((int) (sizeInFooter + 8)).order(ByteOrder.LITTLE_ENDIAN);
        readFully(apk.getChannel(), block, blockOffset);
        // Both copies of the size must agree, or the bytes found are not a signing block.
        if (block.getLong(0) != sizeInFooter) {
            return null;
        }
        return new Pair<>(blockOffset, block);
    }

    /**
     * length bytes from the buffer's position, as UTF-8.
     */
    static String readString(ByteBuffer buffer, int length) throws IOException {
        // A negative or too-long length throws IOException instead of an unchecked buffer error;
        // on success the buffer's position moves past the string.
        if (length < 0 || length > buffer.remaining()) {
            throw new IOException("bad string length " + length + ", remaining " + buffer.remaining());
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, "UTF-8");
    }

    static void safeClose(Closeable... closeables) {
        // Null entries are skipped and a failing close does not stop the rest from being closed.
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a file being closed
            }
        }
    }

    private static void readFully(FileChannel channel, ByteBuffer buffer, long position) throws IOException {
        buffer.clear();
        while (buffer.hasRemaining()) {
            // Each read targets the file offset matching how far the buffer is filled, so a short
            // read resumes in the right place and the channel's own position is left unchanged.
            int n = channel.read(buffer, position + buffer.position());
            // -1 means the file ended before the buffer was full.
            if (n < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        // flip leaves position 0 and the limit at the bytes read, ready for the callers' gets.
        buffer.flip();
    }
}
