/*
 * The base for the versioned helpers. init prepares the mdid library and getDeviceId starts a
 * lookup. The shared static isCallBack records that the listener has been answered, so
 * OaidManager's two-second fallback does not answer again.
 */
package anm.sdk.common.oaid.versin;

import android.app.Application;
import android.content.Context;

import anm.sdk.common.ANMListener;

public abstract class AbsOaidHelper {

    protected static final String MSG_MATCHING_CONFIG_FAIL = "配置文件不匹配";
    protected static final String MSG_LOAD_CONFIG_ERROR = "加载配置文件出错";
    protected static final String MSG_NOT_ALLOW_DEVICES_MANUFACTURER = "不支持的设备厂商";
    protected static final String MSG_NOT_ALLOW_DEVICES = "不支持的设备";
    protected static final String MSG_ASYNC = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";

    // Set by the SDK's callback, which may come on a worker thread.
    public static volatile boolean isCallBack = false;

    public abstract void init(Application application) throws Exception;

    public abstract void getDeviceId(Context context, final ANMListener listener) throws Exception;
}
