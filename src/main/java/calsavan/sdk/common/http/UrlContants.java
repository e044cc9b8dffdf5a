/*
 * Builds each server endpoint as a fixed path on one of five https subdomains (login, logins, app,
 * pay, lianyun) of a main host, which is read from CHParams under calsavan_HOST. The *_DOMIN
 * methods compose that base again on every call, while each public static field keeps the value
 * computed when the class loaded. The fields are public and not final, so any code can reassign
 * one.
 */
package calsavan.sdk.common.http;

import android.text.TextUtils;

import calsavan.sdk.common.CHParams;

/**
 * All URLs below are built once, when this class is first loaded, so calsavan_HOST must already be in
 * CHParams by then. Later changes to it do not reach these fields.
 */
public class UrlContants {

    public static String URL_ZFB = PAY_DOMIN() + "/AlipayQrcodeRequest/alipayPreOrder";
    public static String URL_QUERY_PAY_ORDER = PAY_DOMIN() + "/OrderRequest/query";

    public static String URL_PAY_PAGE = PAY_DOMIN() + "/SdkPay/Pay";

    public static String URL_REPORT = APP_DOMIN() + "/gameClientData/record";

    //修改密码
    public static String BG_URL_SMS_ALTER_PASSWORD = LOGIN_DOMIN() + "/Account/changePassword";
    //短信登录发送验证码
    public static String BG_URL_SEND_CODE = LOGIN_DOMIN() + "/Sms/smsSend";
    //用户账号登录
    public static String BG_URL_LOGIN = LOGIN_DOMIN() + "/AccountLogin/login";
    //账号登录初始化
    public static String BG_URL_INIT = APP_DOMIN() + "/InstallData/userInstall";
    //一键登录初始化
    public static String BG_URL_ONEKEY_INIT = APP_DOMIN() + "/Xiaoyueliao/getAccessCodeA";
    //一键登录获取手机号
    public static String BG_URL_ONEKEY_GET_PHONE = APP_DOMIN() + "/Xiaoyueliao/getPhoneCodes";
    //获取客服联系信息（qq）
    public static String BG_URL_GET_CUSTOMER_QQ = APP_DOMIN() + "/UserData/contactInfo";

    public static String BG_URL_ALTER_PWD = LOGIN_DOMIN() + "/account/changePasswordWithOld";
    public static String BG_URL_GET_USER_INFO = LOGIN_DOMIN() + "/account/getUserInfo";
    public static String BG_URL_BIND_PHONE = LOGIN_DOMIN() + "/account/setPhoneNumber";
    public static String BG_URL_SEND_CODE_BIND = LOGIN_DOMIN() + "/account/sendPhoneVerifyCode";

    public static String BG_URL_REAL_NAME_CHECK_GAME = LOGINS_DOMIN() + "/index.php/RealName/checkGame";
    public static String BG_URL_REAL_NAME_CHECK_USER = LOGINS_DOMIN() + "/index.php/RealName/checkUser";

    public static String BG_URL_REAL_NAME_AUTH = LOGINS_DOMIN() + "/index.php/RealName/doUserReal";

    public static String BG_URL_CHECKPAY = LOGINS_DOMIN() + "/index.php/RealName/checkPay";
    /**
     * The literal text __CH_TAG__ stays in both URLs as written, because nothing in this class
     * replaces it.
     */
    public static String BG_URL_CHLOGIN = LIAN_YUN_DOMIN() + "/index.php/__CH_TAG__/login";
    public static String BG_URL_CHORDER = LIAN_YUN_DOMIN() + "/index.php/__CH_TAG__/pay";

    /**
     * Unlike the fields, these methods read CHParams each time, so calling one directly picks up
     * the host as it is now.
     */
    public static String LOGIN_DOMIN() {
        return "https://login." + MAIN_DOMIN();
    }

    public static String LOGINS_DOMIN() {
        return "https://logins." + MAIN_DOMIN();
    }

    public static String APP_DOMIN() {
        return "https://app." + MAIN_DOMIN();
    }

    public static String PAY_DOMIN() {
        return "https://pay." + MAIN_DOMIN();
    }
    public static String LIAN_YUN_DOMIN() {
        return "https://lianyun." + MAIN_DOMIN();
    }

    public static String MAIN_DOMIN() {
        String host = CHParams.getParams("calsavan_HOST");
        if (TextUtils.isEmpty(host)) {
            return "sdk-host.example";
        } else {
            return host;
        }
    }
}
