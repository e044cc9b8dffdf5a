package anm.sdk.common.helper.v2sign;

import android.content.Context;

/**
 * 从 APK 中读取渠道信息的接口
 */
interface IChannelInfoReader {
    /**
     * 从当前应用的 APK 中解析出渠道信息
     *
     * @param context Context
     * @return 解析的渠道内容
     */
    String getChannelInfo(Context context);
}
