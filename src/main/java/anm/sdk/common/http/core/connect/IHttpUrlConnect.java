/*
 * A connection built by ConnectFactory for one request and listener; connect starts it.
 */
package anm.sdk.common.http.core.connect;

public interface IHttpUrlConnect {
    public void connect();
}
