/*
 * Callback invoked with an object when the game exits.
 */
package calsavan.sdk.login;

public interface ExitGameListener {
    void exit(Object obj);
}
