/*
 * Result codes for SDK callbacks; "0" means success.
 */
package calsavan.sdk.common;

public class ErrorCode {
    public static final String SUCCESS="0";


    public static final String NET_ERROR_EXCEPTION_JSON="802";   //数据解析异常


}
