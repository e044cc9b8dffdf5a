/*
 * Callback carrying a result map and a message, used for OAID data.
 */
package calsavan.sdk.common;

import java.util.Map;

public interface ANMListener {
    void onFinish(Map<String, Object> data, String msg);
}
