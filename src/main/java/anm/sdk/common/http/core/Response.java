/*
 * A plain holder for a response code and the body text, handed to IHttpListener.onSuccess.
 */
package anm.sdk.common.http.core;

public class Response {
    public int responseCode;
    public String result;
}
