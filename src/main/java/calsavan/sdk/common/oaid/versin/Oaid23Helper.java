/*
 * Gets the device's oaid, aaid and vaid from the MdidSdkHelper library, which it reaches only
 * through reflection by class and method name, so those classes must be present at run time or
 * Class.forName throws out of getDeviceId. getDeviceId builds a dynamic proxy for the library's
 * IIdentifierListener interface and passes it to the static InitSdk. The outcome then reaches the
 * ANMListener either from the proxy's OnSupport callback or from one InitSdk return code. Each
 * path that calls onFinish sets the inherited isCallBack flag first. init does nothing.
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

/**
 * oaid2.3jar
 */
public class Oaid23Helper extends AbsOaidHelper {
    @Override
    public void init(Application application) throws Exception {

    }

    @Override
    public void getDeviceId(final Context context, final ANMListener listener) throws Exception {
        // A new map is made on each call and filled later inside the proxy callback, which is why
        // it must be final.
        final Map<String, Object> map = new HashMap<>();

        Class MdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        Class IIdentifierListenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");

        // Throws NoSuchMethodException out of getDeviceId if the library has no InitSdk(Context,
        // boolean, IIdentifierListener).
        Method InitSdkMethod = MdidSdkHelperClass.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerClass);

        //动态代理实现 IIdentifierListener 接口父类
        Object IIdentifierListenerProxy = Proxy.newProxyInstance(IIdentifierListenerClass.getClassLoader(), new Class[]{IIdentifierListenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Every proxy call, including equals or toString, passes through here. Only a
                // method whose name contains OnSupport does work; all others return null.
                if (method.getName().contains("OnSupport")) {
                    /*oaidinfo
                     * oaid, vaid, aaid
                     * */
                    BLog.e("执行了OnSupport()方法");
                    // The first argument is unboxed as the support flag, and the second is the
                    // IdSupplier object the ids are read from.
                    boolean isSupport = (boolean) args[0];
                    Object _supplier = args[1];
                    // A null supplier or a false flag reports a null map. The status string is "0"
                    // on every path.
                    if (_supplier == null || !isSupport) {
                        BLog.e("本设备不支持获取oaid!");
                        isCallBack = true;
                        listener.onFinish(null,"0");
                        return null;
                    }
                    isCallBack = true;

                    // The supplier's getters are also found by name, and their results go into the
                    // map as returned, under the keys oaid, aaid and vaid.
                    Class<?> supplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                    Method getOAID = supplierClass.getMethod("getOAID");
                    Method getAAID = supplierClass.getMethod("getAAID");
                    Method getVAID = supplierClass.getMethod("getVAID");
                    map.put("oaid", getOAID.invoke(_supplier));
                    map.put("aaid", getAAID.invoke(_supplier));
                    map.put("vaid", getVAID.invoke(_supplier));
                    listener.onFinish(map,"0");
                }
                return null;
            }
        });//动态代理实现 IIdentifierListener 接口类

        // InitSdk is static, so the class object passed as receiver is ignored. The Integer result
        // is unboxed into nres.
        int nres = (int) InitSdkMethod.invoke(MdidSdkHelperClass, context, true, IIdentifierListenerProxy);//反射调用 InitSdk 静态方法
        // Of the known codes, only 1008615 calls the listener from here. The others only log, and
        // unknown codes do nothing. After these returns, any result comes later through the proxy.
        if (nres == 1008612) {
            BLog.e("不支持的设备");
        } else if (nres == 1008613) {
            BLog.e("加载配置文件出错");
        } else if (nres == 1008611) {
            BLog.e("不支持的设备厂商");
        } else if (nres == 1008614) {
            BLog.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (nres == 1008615) {
            isCallBack = true;
            listener.onFinish(null,"0");
        } else if (nres == 1008616) {
            BLog.e("配置文件不匹配");
        }
    }
}
