/*
 * Reads the device's OAID, AAID and VAID from an identifier library that is reached only through
 * reflection. getDeviceId wraps a listener interface in a dynamic proxy and passes it to the
 * static InitSdk method. It then checks the returned status code. Results reach the caller through
 * listener.onFinish, and the inherited isCallBack flag is set on every path that calls it.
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

public class Oaid23Helper extends AbsOaidHelper {

	@Override
	public void init(Application application) throws Exception {

	}

	@Override
	public void getDeviceId(final Context context, final ANMListener listener) throws Exception {
		// The map is final because the proxy handler captures it, and that handler may fill it
		// later on a worker thread.
		final Map<String, Object> map = new HashMap<>();
		// 计算MdidSdkHelper的类
		Class<?> mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
		// 获取接口的类
		Class<?> IIdentifierListenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
		// 通过反射获取InitSdk方法
		Method InitSdk = mdidSdkHelperClass.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerClass);
		// 通过动态代理实现接口
		Object identifierListenerProxy = Proxy.newProxyInstance(IIdentifierListenerClass.getClassLoader(), new Class[]{IIdentifierListenerClass}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// The proxy receives every interface call, but only a method whose name contains
				// OnSupport is handled; all others return null.
				if (method.getName().contains("OnSupport")) {
					BLog.e("执行了OnSupport()方法");
					boolean isSupport = (boolean) args[0];
					Object supplier = args[1];
					// A null supplier or a false support flag still ends with onFinish and a null
					// map, so the caller is not left waiting.
					if (supplier == null || !isSupport) {
						BLog.e("本设备不支持获取oaid!");
						isCallBack = true;
						listener.onFinish(null, "0");
						return null;
					}
					isCallBack = true;
					//Oaid
					Class<?> supplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
					Method oaid = supplierClass.getMethod("getOAID");
					Method aaid = supplierClass.getMethod("getAAID");
					Method vaid = supplierClass.getMethod("getVAID");
					map.put("oaid", oaid.invoke(supplier));
					map.put("aaid", aaid.invoke(supplier));
					map.put("vaid", vaid.invoke(supplier));
					listener.onFinish(map, "0");
				}
				return null;
			}
		});
		// InitSdk is static, so the first argument to invoke is ignored.
		Integer nres = (Integer) InitSdk.invoke(mdidSdkHelperClass, context, true, identifierListenerProxy);
		if (nres == 1008612) {
			BLog.e("不支持的设备");
		} else if (nres == 1008613) {
			BLog.e("加载配置文件出错");

		} else if (nres == 1008611) {
			BLog.e("不支持的设备厂商");
		} else if (nres == 1008614) {
			BLog.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
		} else if (nres == 1008615) {
			// Only this code finishes from here, with a null map; the other codes just log and
			// leave any result to the callback.
			isCallBack = true;
			listener.onFinish(null, "0");
		} else if (nres == 1008616) {
			BLog.e("配置文件不匹配");

		}
	}
}
