/*
 * Reads a channel string from the installed APK's signing block. It finds the
 * end-of-central-directory record, uses it to locate the signing block, then walks the block's
 * ID-value pairs until it meets the ID 101010257. Any exception makes it return null, and the file
 * is closed in every case.
 */
package anm.sdk.common.helper.v2sign;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class ChannelInfoReaderV2 implements IChannelInfoReader {

    @Override
    public String getChannelInfo(Context context) {
        String apkPath = Utils.getApkPath(context);
        if (apkPath == null) {
            return null;
        }
        // 开始读取
        RandomAccessFile apkFile = null;
        String channelInfo = null;
        try {
            apkFile = new RandomAccessFile(apkPath, "r");
            /**
             * 寻找并计算 EOCD 的偏移长度
             */
            ByteBuffer eocdBuffer = Utils.findEocd(apkFile.getChannel());

            if (eocdBuffer != null) {
                /**
                 * 解析 Apk Signing Block 42 V2/V3 签名块
                 */
                /**
                 * 计算 APK 签名块偏移量
                 */
                Utils.Pair<Long, ByteBuffer> pair = Utils.getSignV2Block(apkFile, Utils.getSocdOffset(eocdBuffer));
                if (pair != null) {
                    ByteBuffer v2SignByteBuffer = pair.second;
                    byte[] magic = "APK Sig Block 42".getBytes();
                    // Starts past the block's leading 8-byte size field; maxPos stops the walk
                    // before the trailing 8-byte size and 16-byte magic.
                    int pos = 8;

                    long sectionSize = 0;
                    long maxPos = v2SignByteBuffer.capacity() - 8 - magic.length;
                    int id;
                    /**
                     * while 遍历每个键值对的 ID-Value ，找到渠道包的 ID-Value
                     */
                    do {
                        /**
                         * 返回当前的 Value 值，通过 ID-Value 进行读取
                         */
                        ((Buffer) v2SignByteBuffer).position(pos);
                        /**
                         * 读取 Section 大小
                         */
                        sectionSize = v2SignByteBuffer.getLong();
                        /**
                         * 读取 Pair 成员大小
                         */
                        long pairSize = sectionSize + 8;
                        /**
                         * 读取 ID 值
                         */
                        id = v2SignByteBuffer.getInt();
                        // Each pair is an 8-byte length followed by that many bytes of ID and
                        // value, so a pair at 8 with length 20 moves pos to 36.
                        pos += pairSize;
                        /**
                         * 如果 ID 为渠道信息的 ID（101010257），那么读取并返回该值
                         */
                    } while (id != 101010257 && pos <= maxPos);

                    // The loop runs at least once and leaves id as the last ID read, so a block
                    // without the target ID returns null.
                    if (id == 101010257) {
                        // The length counts the 4-byte ID, which has already been read, so the
                        // value starts right at the buffer's current position.
                        int length = (int) (sectionSize - 4);
                        channelInfo = Utils.readString(v2SignByteBuffer, length);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.safeClose(apkFile);
        }
        return channelInfo;
    }
}
