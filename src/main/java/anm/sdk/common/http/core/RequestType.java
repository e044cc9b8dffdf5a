/*
 * Chooses the connection class in ConnectFactory; String and JSON both fall through to the default
 * string connection.
 */
package anm.sdk.common.http.core;

public enum RequestType {
    //普通的请求 比如 http://www.baidu.com?a=1&b=2
    String,
    //JSON 格式的
    JSON,
    //文件上传
    FileUpload,
    //文件下载
    Download,
}
