/*
 * Builds every server endpoint from one configurable host. MAIN_DOMIN reads ANM_HOST from CHParams
 * and falls back to a fixed host when it is null or empty. Each *_DOMIN method and h5apis puts a
 * scheme and a subdomain label in front of that host, and each static field appends a path. The
 * fields are computed once, when the class is first loaded, so ANM_HOST must be available before
 * any field is read. Later changes to ANM_HOST reach only the method results.
 */
package anm.sdk.common.http;

import android.text.TextUtils;

import anm.sdk.common.CHParams;

public class UrlContants {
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
		return "http://pay." + MAIN_DOMIN();
	}
	public static String LIAN_YUN_DOMIN(){
		return "http://lianyun." + MAIN_DOMIN();
	}
	public static String h5apis(){
		return "https://h5apis." + MAIN_DOMIN();
	}
	/**
	 * Runs on every call, so the domain methods follow the current ANM_HOST while the fields keep
	 * the host seen at class load. For host H, LOGIN_DOMIN gives https plus login.H, and
	 * BG_URL_LOGIN adds /AccountLogin/login to that.
	 */
	public static String MAIN_DOMIN() {
		String host = CHParams.getParams("ANM_HOST");
		if (TextUtils.isEmpty(host)) {
			return "sdkapi.example";
		}
		return host;
	}

	//支付宝下单url
	public static String URL_ZFB = PAY_DOMIN() + "/AlipayQrcodeRequest/alipayPreOrder";

	//查询轮询接口
	public static String URL_QUERY_PAY_ORDER = UrlContants.PAY_DOMIN() + "/OrderRequest/query";

	//原生支付页面
	public static String URL_PAY_PAGE=PAY_DOMIN() + "/SdkPay/Pay";

	//远程上报
	public static String URL_REPORT = APP_DOMIN() + "/gameClientData/record";

	//修改密码通过短信验证
	public static String BG_URL_SMS_ALTER_PASSWORD = LOGIN_DOMIN() + "/Account/changePassword";

	//接口：发送验证码
	public static String BG_URL_SEND_CODE = LOGIN_DOMIN() + "/Sms/smsSend";

	//手机号快速登陆
	public static String BG_URL_LOGIN = LOGIN_DOMIN() + "/AccountLogin/login";

	//安装统计接口
	public static String BG_URL_INIT = APP_DOMIN() + "/InstallData/userInstall";

	//接口：精准识别  获取token
	public static String BG_URL_ONEKEY_INIT = APP_DOMIN() + "/Xiaoyueliao/getAccessCodeA";

	//接口：精准识别  获取号码
	public static String BG_URL_ONEKEY_GET_PHONE = APP_DOMIN() + "/Xiaoyueliao/getPhoneCodes";

	//接口：获取客服QQ
	public static String BG_URL_GET_CUSTOMER_QQ = APP_DOMIN() + "/UserData/contactInfo";

	//通过旧密码修改密码
	public static String BG_URL_ALTER_PWD = LOGIN_DOMIN() + "/account/changePasswordWithOld";

	//接口：获取用户信息
	public static String BG_URL_GET_USER_INFO = LOGIN_DOMIN() + "/account/getUserInfo";

	//一键登陆功能开关接口地址
	public static String BG_URL_LOGIN_FUNC_SWITCH = LOGINS_DOMIN() + "/account/verify_fastreg";

	//绑定手机号接口地址
	public static String BG_URL_BIND_PHONE = LOGIN_DOMIN() + "/account/setPhoneNumber";

	/**
	 * Uses the same login host as BG_URL_BIND_PHONE. Only the path differs.
	 */
	public static String BG_URL_SEND_CODE_BIND = LOGIN_DOMIN() + "/account/sendPhoneVerifyCode";

	//接口：实名认证  检查是否需要进行实名认证
	public static String BG_URL_REAL_NAME_CHECK_GAME = LOGINS_DOMIN() + "/index.php/RealName/checkGame";

	//接口：实名认证  获取用户实名认证信息
	public static String BG_URL_REAL_NAME_CHECK_USER = LOGINS_DOMIN() + "/index.php/RealName/checkUser";

	//接口：实名认证  进行实名认证
	public static String BG_URL_REAL_NAME_AUTH = LOGINS_DOMIN() + "/index.php/RealName/doUserReal";

	//接口：检测需不需要进行实名认证
	public static String BG_URL_CHECKPAY = LOGINS_DOMIN() + "/index.php/RealName/checkPay";

	//接口：联运登录接口
	public static String BG_URL_CHLOGIN = LIAN_YUN_DOMIN() + "/index.php/__CH_TAG__/login";

	//接口：联运下单接口
	public static String BG_URL_CHORDER = LIAN_YUN_DOMIN() + "/index.php/__CH_TAG__/pay";

	//协议地址
	public static String BG_URL_AGREEMENT = h5apis() +"/Public/user_agreement.html";

	//隐私政策地址
	public static String BG_URL_PRIVACY = h5apis() +"/Public/user_privacy.html";

	/**
	 * The only final field, and the only one that builds its host inline instead of through a
	 * domain method. It has its own unionapi label and http scheme but still depends on MAIN_DOMIN
	 * at load time.
	 */
	public static final String BG_URL_PAY_INIT = "http://unionapi." + MAIN_DOMIN() + "/v1/pay/init";
}
