/*
 * Holds the HTTP status code and the response body as a string.
 */
package calsavan.sdk.common.http.core;

public class Response {
    public int responseCode;
    public String result;
}
