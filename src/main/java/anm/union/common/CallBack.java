/*
 * A single-method result interface that carries a string map of data plus a success flag.
 */
package anm.union.common;

import java.util.Map;

public interface CallBack {
    void onResult(Map<String, String> params, boolean result);
}
