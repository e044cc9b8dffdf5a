package calsavan.union.common;

import java.util.Map;

/**
 * 公用的回调接口
 * 
 */
public interface CallBack {
	/**
	 * 返回运行结果
	 * 
	 * @param error
	 *            失败原因
	 * @param success
	 *            是否执行成功
	 */
	public void onResult(Map<String, String> error, boolean success);
}
