/*
 * Handles each channel lookup by passing it to a new ChannelInfoReaderV2, so it keeps no state of
 * its own.
 */
package anm.sdk.common.helper.v2sign;

import android.content.Context;

/**
 * Reads the channel info that the packing tool put in the APK's v2 signing block; null when
 * there is none.
 */
public class ChannelInfoReader implements IChannelInfoReader {

    @Override
    public String getChannelInfo(Context context) {
        return new ChannelInfoReaderV2().getChannelInfo(context);
    }
}
