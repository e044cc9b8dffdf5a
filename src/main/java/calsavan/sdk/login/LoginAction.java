/*
 * Builds signed requests for account, phone, password and real-name flows, posts them through
 * BHttp and hands the results to ANMListener callbacks. Phone and password login both go through
 * login, which tags the source, parses the reply into LoginInfo and saves the history and session.
 * It then fetches user info before answering. Signs are MD5 hashes of fields joined in a fixed
 * order with the game secret, so the order matters. Several calls read the user key or user id
 * from the session's user info, so they need a completed login first.
 */
package calsavan.sdk.login;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.gson.Gson;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.sdk.common.http.UrlContants;

public class LoginAction {

    /**
     * Login kind given to login; it picks the source value, KD for normal login and SJ for phone
     * login.
     */
    private final static int LOGIN_TYPE_PHONE = 1;
    private final static int LOGIN_TYPE_NORMAL = 2;


    /**
     * The password sent with a phone login is six digits cut from the current time in
     * milliseconds: for 1700000123456 the characters from length-7 to length-1 give 012345. Those
     * digits are hashed once for registration and twice for login. The plain digits are what login
     * saves to the history.
     */
    public static void requestPhoneLogin(final String phone, final String code, final boolean isReg, final ANMListener listener) {
        final Map<String, String> params = ParamsHelper.commonParams();
        long time = System.currentTimeMillis();
        String temp = time + "";
        String pwd = temp.substring(temp.length() - 7, temp.length() - 1);

        String finalPwd;
        if (isReg) {
            finalPwd = BHttp.stringToMD5(pwd);
        } else {
            finalPwd = BHttp.stringToMD5(BHttp.stringToMD5(pwd));
        }

        params.put("user_name", phone);
        params.put("user_passwd", finalPwd);
        params.put("is_login", isReg ? "0" : "1");
        params.put("verify_code", code);
        // Sign is the MD5 of phone, game id, channel id, the literal SJ and the game secret, in
        // that order.
        params.put("sign", BHttp.stringToMD5(phone +
                ParamsHelper.getGameId() + ParamsHelper.getChannelId() + "SJ" + ParamsHelper.getGameSecret()));
        login(UrlContants.BG_URL_LOGIN, params, phone, pwd, LOGIN_TYPE_PHONE, listener);
    }

    /**
     * Shorthand for a login rather than a registration, so is_login is sent as 1.
     */
    public static void requestLogin(final String account, final String password, ANMListener listener) {
        requestLogin(account, password, false, listener);
    }


    /**
     * Matches exactly eleven digits where the first is 1; any other length or leading digit fails.
     */
    public static boolean isPhoneNumber(String phone){
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static void requestLogin(final String account, final String password
            , boolean isReg, final ANMListener listener) {
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("user_name", account);
        params.put("is_login", isReg ? "0" : "1");
        // Only the MD5 of the password is sent, but login saves the plain password to the history.
        String finalPwd = BHttp.stringToMD5(password);
        params.put("user_passwd", finalPwd);

        // Sign is the MD5 of account, game id, channel id, the literal KD and the game secret.
        params.put("sign", BHttp.stringToMD5(account +
                ParamsHelper.getGameId() + ParamsHelper.getChannelId() + "KD" + ParamsHelper.getGameSecret()));
        login(UrlContants.BG_URL_LOGIN, params, account, password, LOGIN_TYPE_NORMAL, listener);
    }


    /**
     * 合并渠道传过来的登录参数
     *
     * @param chParams 渠道传过来的登录信息
     */
    public static void chTokenLogin(Map<String, String> chParams, ANMListener listener) {
        // Entries from the channel overwrite any common parameter with the same key.
        Map<String, String> params = ParamsHelper.commonParams();
        params.putAll(chParams);
    }


    /**
     * Every post sets source, overwriting any value already in params. On code 0 the reply's data
     * is parsed into LoginInfo, stamped with the game id, saved as history and stored in the
     * session before user info is requested. The listener then gets a map holding only info, with
     * the user-info request's error code. So a failed profile fetch reports that code even though
     * the session already holds the login.
     */
    private static void login(String url, Map<String, String> params,
                              final String saveKey, final String saveVal, final int type,
                              final ANMListener listener) {
        if (type == LOGIN_TYPE_NORMAL) {
            params.put("source", "KD");
        }
        if (type == LOGIN_TYPE_PHONE) {
            params.put("source", "SJ");
        }
        BHttp.post(url, params, true, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> data, final String errCode) {
                if (errCode.equals("0")) {
                    final LoginInfo loginInfo = new Gson().fromJson(data.get("data").toString(), LoginInfo.class);
                    loginInfo.setGame_id(ParamsHelper.getGameId());
                    LoginInfoManager.saveLoginInfoHistory(saveKey, saveVal);
                    ANMSession.setLoginInfo(loginInfo);

                    // The login's nickname is what is sent as the user name for the profile
                    // lookup.
                    requestUserInfo(loginInfo.getNickname(), new ANMListener() {
                        @Override
                        public void onFinish(final Map<String, Object> data, final String errCode) {
                            if (errCode.equals("0")) {
                                JSONObject jsonObject = (JSONObject) data.get("data");
                                // The user info sits at data.data in the reply.
                                UserInfo userInfo = new Gson().fromJson(jsonObject.
                                        optJSONObject("data").toString(), UserInfo.class);
                                ANMSession.setUserInfo(userInfo);
                            }
                            Map<String, Object> result = new HashMap<>();
                            result.put("info", loginInfo);
                            listener.onFinish(result, errCode);
                        }
                    });
                } else {
                    listener.onFinish(data, errCode);
                }
            }
        });
    }


    /**
     * 发送验证码
     *
     * @param account  手机号
     */
    public static void requestSendCode(String account, ANMListener listener) {
        // Sign is the MD5 of account, this millisecond timestamp, game id and game secret; the
        // same timestamp string is also sent as a parameter.
        String timestamp = System.currentTimeMillis() + "";
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("user_name", account);
        params.put("timestamp", timestamp);
        String sign = BHttp.stringToMD5(account + timestamp + ParamsHelper.getGameId() + ParamsHelper.getGameSecret());
        params.put("sign", sign);

        BHttp.post(UrlContants.BG_URL_SEND_CODE, params, true, listener);
    }


    /**
     * 请求生成新账号
     */
    public static void requestNewAccount(ANMListener listener) {
        // Nothing is sent to the server: the account and password are made locally and returned
        // with code 0.
        String s = "abcdefghijklmnopqrstuvwxyz";
        char[] c = s.toCharArray();
        Random random = new Random();
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            letters.append(c[random.nextInt(c.length)]);
        }
        String firstString = letters.toString();
        long time = System.currentTimeMillis();
        // The account is eight random lowercase letters followed by the seconds timestamp without
        // its first and last digits. For 1700000123 that part is 70000012, giving a 16-character
        // account.
        String midString = time / 1000 + "";
        midString = midString.substring(1, midString.length() - 1);
        String account = firstString + midString;
        // 6位随机数字密码
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder pwdBuilder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            pwdBuilder.append(secureRandom.nextInt(10));
        }
        String pwd = pwdBuilder.toString();
        Map<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", pwd);
        listener.onFinish(map, "0");
    }


    /**
     * 短信码修改密码
     */
    public static void requestAlterPassword(String account, String verifyCode, String newPwd, ANMListener listener) {
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("user_name", account);
        // The new password is sent as its MD5, and the sign is the MD5 of account, verify code and
        // game secret.
        String md5Pwd = BHttp.stringToMD5(newPwd);
        params.put("user_new_password", md5Pwd);
        params.put("verify_code", verifyCode);

        String sign = BHttp.stringToMD5(account + verifyCode + ParamsHelper.getGameSecret());
        params.put("sign", sign);
        BHttp.post(UrlContants.BG_URL_SMS_ALTER_PASSWORD, params, true, listener);
    }

    /**
     * 通过旧密码修改密码
     */
    public static void requestAlterPasswordByOld(String account, String oldPwd, String newPwd, ANMListener listener) {
        Map<String, String> params = ParamsHelper.commonParams();
        // Needs a logged-in user, since the user key comes from the session. The old and new
        // passwords are sent unhashed, and password_sure repeats the new one.
        params.put("user_key", ANMSession.getUserInfo().getUser_key());
        params.put("password_old", oldPwd);
        params.put("password", newPwd);
        params.put("password_sure", newPwd);
        BHttp.post(UrlContants.BG_URL_ALTER_PWD, params, true, listener);

    }


    /**
     * 获取客服信息
     */
    public static void requestCustomerInfo(ANMListener listener) {
        Map<String, String> params = new HashMap<>();
        // Common parameters are not used; time is in seconds, and the sign is the MD5 of that
        // string followed by the game secret.
        String timeStr = System.currentTimeMillis() / 1000 + "";
        params.put("time", timeStr);
        params.put("type", "and");
        params.put("game_id", ParamsHelper.getGameId());
        params.put("sign", BHttp.stringToMD5(timeStr + ParamsHelper.getGameSecret()));
        BHttp.post(UrlContants.BG_URL_GET_CUSTOMER_QQ, params, false, listener);
    }


    /**
     * 请求用户信息
     */
    public static void requestUserInfo(String user_name, ANMListener listener) {
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("user_name", user_name);
        // Sign is the MD5 of user name, game id, the timestamp already put there by commonParams,
        // and the game secret; a missing timestamp would add the text null.
        params.put("sign", BHttp.stringToMD5(user_name +
                ParamsHelper.getGameId() + params.get("timestamp")+ ParamsHelper.getGameSecret()));
        BHttp.post(UrlContants.BG_URL_GET_USER_INFO, params, false, listener);

    }


    public static void bindPhone(String phone, String verifyCode, ANMListener listener) {
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("phone_number", phone);
        params.put("verify_code", verifyCode);
        // Needs the session's user key, so this requires a completed login; the request carries no
        // sign.
        params.put("user_key", ANMSession.getUserInfo().getUser_key());
        BHttp.post(UrlContants.BG_URL_BIND_PHONE, params, false, listener);
    }


    /**
     * 绑定时发送验证码
     */
    public static void sendSmsToBind(String phone, ANMListener listener) {
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("phone_number", phone);
        params.put("type", "2");
        params.put("user_key", ANMSession.getUserInfo().getUser_key());
        // Sends the phone with the session's user key to the binding-code endpoint, so this also
        // needs a completed login.
        BHttp.post(UrlContants.BG_URL_SEND_CODE_BIND, params, false, listener);
    }


    //实名认证

    /**
     * 检查游戏是否需要实名制
     */
    public static void checkNeedRealName(final ANMListener listener) {
        // Two steps: first ask whether the game requires real names, then, only on code 0, post
        // the user check and give its reply to the listener. Any other code is answered with an
        // empty map.
        Map<String, String> params = new HashMap<>();
        String time = System.currentTimeMillis() / 1000 + "";
        params.put("game_id", ParamsHelper.getGameId());
        params.put("channel_id", ParamsHelper.getChannelId());
        params.put("game_secret", ParamsHelper.getGameSecret());
        params.put("time", time);
        // Sign is the MD5 of the seconds time, game id, channel id and game secret.
        params.put("sign", BHttp.stringToMD5(time + ParamsHelper.getGameId() +
                ParamsHelper.getChannelId() + ParamsHelper.getGameSecret()));

        BHttp.post(UrlContants.BG_URL_REAL_NAME_CHECK_GAME, params, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> data, String errCode) {
                if (errCode.equals("0")) {
                    Map<String, String> params = new HashMap<>();
                    String time = System.currentTimeMillis() / 1000 + "";
                    params.put("time", time);
                    params.put("game_id", ParamsHelper.getGameId());
                    params.put("channel_id", ParamsHelper.getChannelId());
                    params.put("game_secret", ParamsHelper.getGameSecret());
                    // The user id comes from the session, and the sign puts it between channel id
                    // and the game secret.
                    params.put("user_id", ANMSession.getUserInfo().getUser_id());
                    params.put("sign", BHttp.stringToMD5(time + ParamsHelper.getGameId() +
                            ParamsHelper.getChannelId() + ANMSession.getUserInfo().getUser_id() + ParamsHelper.getGameSecret()));
                    BHttp.post(UrlContants.BG_URL_REAL_NAME_CHECK_USER, params, false, listener);
                } else {
                    listener.onFinish(new HashMap<String, Object>(), errCode);
                }
            }
        });
    }


    /**
     * 用户实名认证
     *
     * @param name
     * @param idCode
     */
    public static void realNameAuth(String name, String idCode, ANMListener listener) {

        Map<String, String> params = new HashMap<>();
        String time = System.currentTimeMillis() / 1000 + "";
        params.put("time", time);
        params.put("game_id", ParamsHelper.getGameId());
        params.put("channel_id", ParamsHelper.getChannelId());
        params.put("game_secret", ParamsHelper.getGameSecret());
        params.put("user_id", ANMSession.getUserInfo().getUser_id());
        params.put("card_no", idCode);
        params.put("real_name", name);
        // Sign adds user id, card number and name, in that order, between channel id and the game
        // secret.
        params.put("sign", BHttp.stringToMD5(time + ParamsHelper.getGameId() +
                ParamsHelper.getChannelId() + ANMSession.getUserInfo().getUser_id() + idCode + name + ParamsHelper.getGameSecret()));
        BHttp.post(UrlContants.BG_URL_REAL_NAME_AUTH, params, false, listener);
    }

}
