/*
 * Callback that InitManager calls with null once initialisation has finished.
 */
package anm.sdk.init;

public interface InitListener {
    public void initFinish(Object o);
}
