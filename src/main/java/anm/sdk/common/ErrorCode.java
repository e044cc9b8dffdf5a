/*
 * String result codes passed to SDK callbacks for success and JSON failure.
 */
package anm.sdk.common;

/**
 * 错误码统一定义
 */
public class ErrorCode {

	public static final String SUCCESS = "0"; // 成功返回码

	public static final String NET_ERROR_EXCEPTION_JSON = "802";	// Json 解析异常

}
