/*
 * Implements IChannelInfoReader by handing a non-null context to a new ChannelInfoReaderV2 on each
 * call; a null context returns null without reading anything.
 */
package calsavan.sdk.common.helper.v2sign;

import android.content.Context;

/**
 * The channel string the packing tool put in the APK's v2 signing block; null when there is
 * none.
 */
public class ChannelInfoReader implements IChannelInfoReader {

    public ChannelInfoReader() {
    }

    @Override
    public String getChannelInfo(Context context) {
        if (context == null) {
            return null;
        }
        return new ChannelInfoReaderV2().getChannelInfo(context);
    }
}
