/*
 * Callback for finished SDK initialisation; InitManager always passes null.
 */
package calsavan.sdk.init;

public interface InitListener {
    void initFinish(Object obj);
}
