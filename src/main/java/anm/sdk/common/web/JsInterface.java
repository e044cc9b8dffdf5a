/*
 * Bridges JavaScript in the SDK's web pages to native Android actions. Page calls arrive on a
 * WebView background thread, so most methods post their work to a main-thread Handler, while
 * getUserInfo and isPortrait answer at once on the calling thread. The common method parses a JSON
 * command of the form {"type": ..., "data": {...}} and hands it to LoginAction requests. Their
 * callbacks toast results, copy contact text to the clipboard, log the user out, end the real-name
 * flow through TipsManager, or call the page's onSDKResult function. The login info, user info and
 * main activity these steps use all come from ANMSession.
 */
package anm.sdk.common.web;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import anm.sdk.ANMSDK;
import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.TipsManager;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.floatwin.FloatWinManager;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginInfo;
import anm.sdk.login.UserInfo;
import anm.union.BSDK;
import anm.union.common.GsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：js调用Android的方法
 */
public class JsInterface {
    /**
     * 使用相册的webview
     */
    public static WebView webViewUsePhoto;

    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread, where toasts,
     * dialogs, activity starts and WebView calls belong.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static final String INTERFACE_NAME = "ANMSDK";
    /**
     * Kept so the bind_phone callback can send its result back into the page that made the call.
     */
    private WebView webView;

    public JsInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * Entry point for commands sent by the page. Parsing and dispatch both run later, on the main
     * thread. Malformed JSON is caught and only printed, and a type that matches no case does
     * nothing. Every case except switch_account and the contact cases reads fields from data, and
     * data is null when the command has no "data" object, so those types need one.
     */
    @JavascriptInterface
    public void common(final String json) {
        handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The passwords of modify_password are masked in the log.
                        BLog.e("js调用android："+json.replaceAll("(pwd\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*", "$1***"));
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // optString gives "" when "type" is missing, so such a command matches
                            // no case instead of throwing.
                            String type = jsonObject.optString("type");
                            JSONObject data = jsonObject.optJSONObject("data");
                            switch (type) {
                                // Removes the float button and pop-up first, then logs out through
                                // ANMSDK.
                                case "switch_account":
                                    FloatWinManager.getInstance().hideFloatWin();
                                    ANMSDK.loginOut();
                                    break;
                                case "modify_password":
                                    // A missing password field becomes "" rather than null. The
                                    // account name is the nickname of the current login, so a
                                    // login must exist in ANMSession.
                                    String pwd = data.optString("new_pwd");
                                    String old_pwd = data.optString("old_pwd");
                                    LoginAction.requestAlterPasswordByOld(ANMSession.getLoginInfo().getNickname(),old_pwd,pwd, new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> map, String code) {
                                            // 修改密码成功
                                            if (code.equals("0")) {
                                                BLog.toast("修改密码成功！");
                                                // Runs only on code "0". Any other code leaves the
                                                // session as it is and shows nothing. This logout
                                                // goes through BSDK, not ANMSDK as switch_account
                                                // does.
                                                BSDK.loginOut();
                                            }
                                        }
                                    });

                                    break;
                                case "bind_send_sms":
                                    String phone = data.optString("phone");
                                    // Only success is reported, as a toast. A failed send gives
                                    // the user no message.
                                    LoginAction.sendSmsToBind(phone, new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> map, String code) {
                                            if (code.equals("0")) {
                                                BLog.toast("已发送验证码");
                                            }
                                        }
                                    });
                                    break;
                                case "bind_phone":
                                    String bindPhone = data.optString("phone");
                                    String smsCode = data.optString("sms_code");
                                    LoginAction.bindPhone(bindPhone, smsCode, new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> map, String code) {
                                            // On success the page is told through onSDKResult. On
                                            // any other code the server's err_msg is toasted,
                                            // which needs map to hold an "err_msg" entry.
                                            if (code.equals("0")) {
                                                BLog.toast("绑定成功！");
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("code","0");
                                                    jsonObject.put("msg", "绑定成功");
                                                    jsonObject.put("type", "bind_phone");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The JSONObject's text is pasted in as a JavaScript
                                                // object literal. The call becomes
                                                // javascript:onSDKResult({"code":"0","msg":...,"type":"bind_phone"}),
                                                // which loadUrl runs in the current page.
                                                webView.loadUrl("javascript:onSDKResult(" + jsonObject + ")");
                                            }else {
                                                BLog.toast(map.get("err_msg").toString());
                                            }
                                        }
                                    });
                                    break;
                                case "qq":
                                    // The "qq" and "wx" cases make the same customer-info request
                                    // and differ only in which part of the result they copy.
                                    LoginAction.requestCustomerInfo(new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> map, String code) {
                                            try {
                                                // The customer-service result packs both contacts
                                                // into one string separated by "____". Index 0 is QQ
                                                // and index 1 is WeChat, so "12345____abc" gives
                                                // "12345" here. Any failure, such as missing data,
                                                // leaves the clipboard unchanged: the catch logs it
                                                // and tells the user.
                                                String qq = ((JSONObject) map.get("data")).optString("result").split("____")[0];
                                                ClipboardManager cmb = (ClipboardManager) ANMSession.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                                // The clipboard is set twice with the same trimmed
                                                // text: first through the older setText, then as a
                                                // plain-text ClipData. The toast shows the value
                                                // before trimming.
                                                cmb.setText(qq.trim());
                                                ClipData clipData = ClipData.newPlainText(null,qq.trim());
                                                cmb.setPrimaryClip(clipData);
                                                BLog.toast("已复制客服qq：" + qq);
                                            } catch (Exception e) {
                                                BLog.e(e.toString());
                                                BLog.toast("获取客服qq失败");
                                            }
                                        }
                                    });
                                    break;
                                case "wx":
                                    LoginAction.requestCustomerInfo(new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> map, String code) {
                                            try {
                                                // This needs at least one "____" separator; without
                                                // one, index 1 throws and the catch logs it and
                                                // tells the user.
                                                String wx = ((JSONObject) map.get("data")).optString("result").split("____")[1];
                                                // Same clipboard steps as the qq case, using the
                                                // second part of the result.
                                                ClipboardManager cmb = (ClipboardManager) ANMSession.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmb.setText(wx.trim());
                                                ClipData clipData = ClipData.newPlainText(null,wx.trim());
                                                cmb.setPrimaryClip(clipData);
                                                BLog.toast("已复制客服微信："+wx);
                                            } catch (Exception e) {
                                                BLog.e(e.toString());
                                                BLog.toast("获取客服微信失败");
                                            }
                                        }
                                    });
                                    break;
                                case "real_name_identity":
                                    String realName = data.optString("name");
                                    String idCode = data.optString("idCode");
                                    // isClose=1 跳过实名认证，否则提交实名信息
                                    int isClose = data.optInt("isClose");
                                    // isClose comes from optInt, so a missing key reads as 0 and
                                    // the identity is submitted. The return leaves only this
                                    // Runnable and sends no request.
                                    if(isClose == 1){
                                        TipsManager.getInstance().realNameSkip();
                                        return;
                                    }
                                    LoginAction.realNameAuth(realName, idCode, new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> map, String code) {
                                            // Codes "0" and "-1" both end the flow through
                                            // realNameFinish. "-3" shows a blocking dialog, and
                                            // any other code toasts the server text.
                                            if (code.equals("0")||code.equals("-1")) {
                                                // 实名结束
                                                TipsManager.getInstance().realNameFinish();
                                            }else if(code.equals("-3")) {
                                                // Code "-3" expects a data object with "text" for
                                                // the title and "info" for the message.
                                                JSONObject jsonObject = (JSONObject)map.get("data");
                                                String title = jsonObject.optString("text");
                                                String info = jsonObject.optString("info");
                                                // The dialog is built on the main activity, so one
                                                // must exist when the callback runs.
                                                new AlertDialog.Builder(ANMSession.getMainActivity())
                                                        .setTitle(title+"")
                                                        .setMessage(info+"")
                                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Confirming the dialog finishes the main activity,
                                                                // kills this process and then calls System.exit, so
                                                                // the app ends here.
                                                                ANMSession.getMainActivity().finish();
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                                System.exit(0);
                                                            }
                                                        }).create().show();
                                            } else {
                                                // 实名失败，提示用户
                                                JSONObject jsonObject = (JSONObject) map.get("data");
                                                // Other failure codes expect a data object whose
                                                // "text" holds the message to toast.
                                                String msg = jsonObject.optString("text");
                                                BLog.toast(msg);
                                            }
                                        }
                                    });
                                    break;
                            }
                        } catch (JSONException e) {
                            // Only JSON parse errors are caught here. Nothing is sent back to the
                            // page.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @JavascriptInterface
    public void print(String log) {
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW, started from the main activity.
     * Failures such as a bad URI or no matching app are logged and swallowed.
     */
    @JavascriptInterface
    public void openUrl(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ANMSession.getMainActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    BLog.e(e.toString());
                }
            }
        });
    }

    /**
     * Runs on the bridge thread and returns at once. Login-info fields are added first and
     * user-info fields second, so on a shared key the user-info value wins. Login info is skipped
     * when null, and the merged map goes back to the page as one JSON string.
     */
    @JavascriptInterface
    public String getUserInfo(){
        Map<String, String> map = new HashMap<>();
        LoginInfo loginInfo = ANMSession.getLoginInfo();
        UserInfo userInfo = ANMSession.getUserInfo();
        if(loginInfo != null){
            map.putAll(GsonHelper.toMap(loginInfo));
        }
        map.putAll(GsonHelper.toMap(userInfo));
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    @JavascriptInterface
    public boolean isPortrait(){
        // With no main activity this returns false, so the page treats the screen as not portrait.
        if(ANMSession.getMainActivity() != null){
            return DeviceHelper.isPortrait(ANMSession.getMainActivity());
        }
        return false;
    }

    /**
     * Expects a JSON string with a "content" field and shares it as text through a system chooser.
     * A missing field shares an empty text. Invalid JSON is printed and no chooser appears.
     */
    @JavascriptInterface
    public void shareGame(final String jsParams){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    String content = jsonObject.optString("content");
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("text/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "示例平台");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    ANMSession.getMainActivity().startActivity(Intent.createChooser(intent, "请选择要分享的应用"));
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void copyText(final String text) {
        // Posted through the session's main handler rather than this object's handler. It reads
        // the clipboard service from the main activity, so that activity must exist.
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) ANMSession.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null,text);
                // The "copied" toast shows only when the clipboard service was found.
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    BLog.toast("已复制！");
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String msg){
        // Posted to the main-looper handler because bridge calls arrive off the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BLog.toast(msg);
            }
        });
    }
}
