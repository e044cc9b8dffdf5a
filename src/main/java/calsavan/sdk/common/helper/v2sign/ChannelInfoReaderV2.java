/*
 * Reads the channel string stored in the APK Signing Block of the installed APK. It finds the
 * end-of-central-directory record, takes the central directory offset from it and passes that
 * offset to Utils.getSignV2Block. It then walks the returned buffer's ID-value pairs until it
 * reaches the channel ID. Any missing piece or exception yields null, and the file is closed in
 * finally.
 */
package calsavan.sdk.common.helper.v2sign;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class ChannelInfoReaderV2 implements IChannelInfoReader {

    @Override
    public String getChannelInfo(Context context) {
        String apkPath = Utils.getApkPath(context);
        if (apkPath == null) {
            return null;
        }

        RandomAccessFile apkRandomAccessFile = null;
        try {
            apkRandomAccessFile = new RandomAccessFile(apkPath, "r");
            FileChannel fileChannel = apkRandomAccessFile.getChannel();
            ByteBuffer eocd = Utils.findEocd(fileChannel);
            if (null == eocd) {
                return null;
            }
            int socdOffset = Utils.getSocdOffset(eocd);
            Utils.Pair<Long, ByteBuffer> signBlockPair = Utils.getSignV2Block(apkRandomAccessFile, socdOffset);
            if (null == signBlockPair) {
                return null;
            }
            long magicStringLength = "APK Sig Block 42".getBytes().length;
            // 签名块中存放渠道信息的 ID-value 对的 ID
            int idPair = 101010257;
            long valuesLength = 0;
            // Skips the leading 8 bytes, and the trailing magic string is kept out of the scan
            // range.
            int minOffset = 8;
            long maxOffset = signBlockPair.second.capacity() - minOffset - magicStringLength;
            do {
                signBlockPair.second.position(minOffset);
                valuesLength = signBlockPair.second.getLong();
                // Each pair is an 8-byte length, then that many bytes of 4-byte ID and value, so
                // the next pair starts length + 8 further on.
                minOffset += valuesLength + 8;
                idPair = signBlockPair.second.getInt();
            } while (idPair != 101010257 && minOffset <= maxOffset);

            if (idPair == 101010257) {
                // The value length is the pair length minus its 4-byte ID; the value is read right
                // after the ID.
                return Utils.readString(signBlockPair.second, (int) (valuesLength - 4));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.safeClose(apkRandomAccessFile);
        }
        return null;
    }
}
