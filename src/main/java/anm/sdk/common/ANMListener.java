/*
 * Callback that delivers a result map and an error message to its caller.
 */
package anm.sdk.common;

import java.util.Map;

/**
 * 全局通用的Listener
 */

public interface ANMListener {

	void onFinish(Map<String,Object> result, String errorMessage);
}
