/*
 * Reaches the identifier SDK only through reflection, so this class has no compile-time dependency
 * on it. init calls JLibrary.InitEntry. getDeviceId builds a dynamic proxy for the SDK's listener
 * interface in com.bun.miitmdid.core and passes it to MdidSdkHelper.InitSdk. The caller is then
 * answered by the proxy's OnSupport callback or by InitSdk's result code, whichever comes first.
 * Each answer sets isCallBack first, so OaidManager's timer stays quiet.
 */
package calsavan.sdk.common.oaid.versin;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.BLog;

public class Oaid10Helper extends AbsOaidHelper {

    public void init(Application application) throws Exception {
        Class JLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
        Method initEntryMethod = JLibraryClass.getMethod("InitEntry", Context.class);
        // InitEntry is static, so reflection ignores the receiver argument.
        initEntryMethod.invoke(JLibraryClass, application);
    }

    public void getDeviceId(Context cxt, final ANMListener listener) throws Exception {
        // A new map for each request. It is filled only when a supplier is available, under the
        // keys oaid, aaid and vaid.
        final Map<String, Object> map = new HashMap<>();

        Class MdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        Class IIdentifierListenerClass = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
        Method InitSdkMethod = MdidSdkHelperClass.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerClass);
        Object IIdentifierListenerProxy = Proxy.newProxyInstance(IIdentifierListenerClass.getClassLoader(), new Class[]{IIdentifierListenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only methods whose name contains OnSupport are handled; any other call on the
                // proxy does nothing and returns null.
                if (method.getName().contains("OnSupport")) {

                    boolean isSupport = (boolean) args[0];
                    Object _supplier = args[1];
                    // args[0] is unboxed as the support flag and args[1] is the supplier. If the
                    // flag is false or the supplier is null, the caller gets a null map.
                    if (_supplier == null || isSupport == false) {
                        BLog.e("本设备不支持获取oaid!");
                        isCallBack = true;
                        listener.onFinish(null, "0");
                        return null;
                    }
                    // The flag is set before the reflective reads, so the timer cannot send a
                    // second, empty answer while they run.
                    isCallBack = true;
                    Class<?> supplierClass = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
                    Method getOAID = supplierClass.getMethod("getOAID");
                    Method getAAID = supplierClass.getMethod("getAAID");
                    Method getVAID = supplierClass.getMethod("getVAID");

                    map.put("oaid", getOAID.invoke(_supplier));
                    map.put("aaid", getAAID.invoke(_supplier));
                    map.put("vaid", getVAID.invoke(_supplier));

                    listener.onFinish(map, "0");
                }
                return null;
            }
        });
        // InitSdk is static, so the class passed as receiver is ignored. Codes 1008612, 1008613,
        // 1008611 and 1008614 are only logged, which leaves the answer to OnSupport or to the 2000
        // ms timer. 1008615 answers at once with a null map, and any other code is ignored.
        int nres = (int) InitSdkMethod.invoke(MdidSdkHelperClass, cxt, true, IIdentifierListenerProxy);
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
            listener.onFinish(null,"0");
        }

    }
}
