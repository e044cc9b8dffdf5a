/*
 * One connection attempt, started by calling connect.
 */
package calsavan.sdk.common.http.core.connect;

public interface IHttpUrlConnect {
    void connect();
}
