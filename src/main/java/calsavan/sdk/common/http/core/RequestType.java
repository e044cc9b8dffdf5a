/*
 * Request kinds that ConnectFactory uses to choose a connection class.
 */
package calsavan.sdk.common.http.core;

public enum RequestType {
    String,
    JSON,
    FileUpload,
    Download
}
