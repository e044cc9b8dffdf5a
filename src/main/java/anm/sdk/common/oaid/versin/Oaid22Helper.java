/*
 * The reflective lookup for the newer library layout, where IIdentifierListener and IdSupplier sit
 * in the interfaces package. No library entry call is made, so getDeviceId goes straight to
 * MdidSdkHelper.InitSdk with a proxy listener. The proxy answers with an oaid, aaid and vaid map
 * or with null, and InitSdk's result is logged or answered null. This version also recognises
 * 1008616.
 */
package anm.sdk.common.oaid.versin;

import android.app.Application;
import android.content.Context;

import anm.sdk.common.ANMListener;
import anm.sdk.common.BLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class Oaid22Helper extends AbsOaidHelper {

    /**
     * Does nothing, so OaidManager.init succeeds for this version without JLibrary present.
     */
    @Override
    public void init(Application application) throws Exception {

    }

    @Override
    public void getDeviceId(Context context, final ANMListener listener) throws Exception {
        final Map<String, Object> map = new HashMap<>();

        Class<?> forName_mdiSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        Class<?> forName_identifierListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
        Method initSdk = forName_mdiSdkHelper.getMethod("InitSdk", Context.class, boolean.class, forName_identifierListener);

        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Logs every OnSupport call. A false flag or a missing supplier answers null.
                if (method.getName().contains("OnSupport")) {
                    BLog.e( "执行了OnSupport()方法");
                    final boolean isSupport = (boolean) args[0];
                    Object _supplier = args[1];
                    if (_supplier == null || !isSupport) {
                        BLog.e("本设备不支持获取oaid!");
                        isCallBack = true;
                        listener.onFinish(null, "0");
                        return null;
                    }
                    // Set before the getters run, so a failing getter still keeps OaidManager's
                    // timeout from answering a second time.
                    isCallBack = true;
                    Class<?> forName_idSupplier = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                    Method getOAID = forName_idSupplier.getMethod("getOAID");
                    Method getAAID = forName_idSupplier.getMethod("getAAID");
                    Method getVAID = forName_idSupplier.getMethod("getVAID");
                    map.put("oaid", getOAID.invoke(_supplier));
                    map.put("aaid", getAAID.invoke(_supplier));
                    map.put("vaid", getVAID.invoke(_supplier));
                    listener.onFinish(map, "0");
                }
                return null;
            }
        };
        Object idIdentifierListener = Proxy.newProxyInstance(forName_identifierListener.getClassLoader(), new Class[]{forName_identifierListener}, handler);

        // 1008615 answers null at once, and 1008616 logs MSG_MATCHING_CONFIG_FAIL. Each other
        // listed value only logs its message, and an unlisted value waits for the proxy or the
        // timeout.
        int nres = (int) initSdk.invoke(forName_mdiSdkHelper, context, true, idIdentifierListener);

        if (nres == 1008612) {
            BLog.e(MSG_NOT_ALLOW_DEVICES);
        } else if (nres == 1008613) {
            BLog.e(MSG_LOAD_CONFIG_ERROR);
        } else if (nres == 1008611) {
            BLog.e(MSG_NOT_ALLOW_DEVICES_MANUFACTURER);
        } else if (nres == 1008614) {
            BLog.e(MSG_ASYNC);
        } else if (nres == 1008615) {
            isCallBack = true;
            listener.onFinish(null, "0");
        } else if (nres == 1008616) {
            BLog.e(MSG_MATCHING_CONFIG_FAIL);
        }
    }
}
