/*
 * Contract for reading a channel string from the installed APK, given a Context.
 */
package calsavan.sdk.common.helper.v2sign;

import android.content.Context;

interface IChannelInfoReader {

    public String getChannelInfo(Context context);
}
