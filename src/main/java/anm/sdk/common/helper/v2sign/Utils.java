/*
 * Finds the APK Signing Block in the installed APK. getApkPath gives the file, and findEocd
 * locates the End of Central Directory record at its tail. getSocdOffset reads where the Central
 * Directory starts, and getSignV2Block reads the block that ends exactly there. readString and
 * safeClose serve the caller's parsing and cleanup.
 */
package anm.sdk.common.helper.v2sign;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Reads the parts of the ZIP / APK Signature Scheme v2 format that ChannelInfoReaderV2 needs.
 * All ZIP numbers are little-endian.
 */
class Utils {

    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    static class Pair<A, B> {
        final A first;
        final B second;

        Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }

    static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * The End of Central Directory record, searched from the file's end back over a comment of
     * up to 65535 bytes; null when there is none.
     */
    static ByteBuffer findEocd(FileChannel channel) throws IOException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            return null;
        }
        // The record lies within the last 22 + 65535 bytes, because its comment length is a 16-bit
        // field. A 1,000-byte file is read whole; a 1 MB file only its last 65,557 bytes.
        int size = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xFFFF);
        ByteBuffer tail = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        long start = fileSize - size;
        // read may return fewer bytes than asked, so it repeats at the buffer's position until the
        // buffer is full. Hitting end of file first gives null.
        while (tail.hasRemaining()) {
            if (channel.read(tail, start + tail.position()) < 0) {
                return null;
            }
        }
        // Searches backward from the last place a 22-byte record fits. E.g. with size 100 and no
        // comment, i starts at 78, and the comment length at offset 20 must be 100 - 22 - 78 = 0.
        for (int i = size - EOCD_MIN_SIZE; i >= 0; i--) {
            // The record's comment length must reach exactly to the end of the file.
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == size - EOCD_MIN_SIZE - i) {
                tail.position(i);
                return tail.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return null;
    }

    /**
     * The offset of the start of the Central Directory, from the EOCD record.
     */
    static long getSocdOffset(ByteBuffer eocd) {
        // An unsigned 32-bit field. The mask keeps, e.g., 0x80000000 positive as 2147483648.
        return eocd.getInt(16) & 0xFFFFFFFFL;
    }

    /**
     * The APK Signing Block, which ends where the Central Directory starts: its offset in the
     * file, and the whole block from its leading 8-byte size field to its magic; null when the
     * APK has none.
     */
    static Pair<Long, ByteBuffer> getSignV2Block(RandomAccessFile apk, long centralDirOffset) throws IOException {
        // The block ends with its size (8 bytes, not counting this first size field) and the magic.
        byte[] footer = new byte[24];
        apk.seek(centralDirOffset - footer.length);
        apk.readFully(footer);
        // Footer bytes 8 to 23 hold the 16-byte magic; anything else means no signing block, and
        // the result is null.
        if (!SIG_BLOCK_MAGIC.equals(new String(footer, 8, 16, "US-ASCII"))) {
            return null;
        }
        long blockSize = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
        // The stored size excludes the leading 8-byte size field. E.g. size 4088 with the
        // directory at 100000 gives offset 95904 and a 4096-byte buffer.
        long blockOffset = centralDirOffset - blockSize - 8;
        ByteBuffer block = ByteBuffer.allocate((int) (blockSize + 8)).order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(blockOffset);
        apk.readFully(block.array());
        return new Pair<>(blockOffset, block);
    }

    static String readString(ByteBuffer buffer, int length) throws IOException {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, "UTF-8");
    }

    static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
