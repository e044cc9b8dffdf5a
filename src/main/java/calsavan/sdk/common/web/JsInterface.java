/*
 * Gives page JavaScript a set of callable methods for account actions, device queries, sharing and
 * clipboard use. Methods that return a value answer at once on the calling thread. All other work
 * is posted to a main-looper handler, because bridge calls arrive on a WebView background thread
 * while dialogs, activities and views must be used on the UI thread. The common method reads a
 * JSON envelope holding a type and a data object, and dispatches to login actions. Their
 * asynchronous listeners report back through toasts, the clipboard, a dialog, or the page's
 * onSDKResult function. The WebView passed to the constructor is used only for that last callback.
 */
package calsavan.sdk.common.web;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.TipsManager;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.floatwin.FloatWinManager;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;
import calsavan.sdk.login.UserInfo;
import calsavan.union.BSDK;
import calsavan.union.common.GsonHelper;

public class JsInterface {
    public static final String INTERFACE_NAME = "ANMSDK";
    private WebView webView;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread no matter
     * which thread invoked the bridge method.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public static WebView webViewUsePhoto;

    @SuppressLint("JavascriptInterface")
    public JsInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * Expects a string such as {"type":"bind_phone","data":{...}}. Every type except
     * switch_account reads fields from the data object directly, so pages must send data for those
     * types. A type that matches no case is ignored without any feedback.
     */
    @JavascriptInterface
    public void common(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens inside the posted runnable, so malformed JSON is caught by
                    // the handler at the end of run and only logged; the page gets no reply.
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.optString("type");
                    // 只记录类型：数据里有密码、验证码、身份证号
                    BLog.e("js调用android："+type);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // optString returns an empty string when type is missing, and that matches no
                    // case.
                    switch (type) {
                        case "switch_account":
                            // hideFloatWin removes the floating button and closes the user-center
                            // popup, so neither outlives the session that loginOut ends.
                            FloatWinManager.getInstance().hideFloatWin();
                            ANMSDK.loginOut();
                            break;
                        case "modify_password": {
                            // optString gives an empty string for a missing key, so absent
                            // passwords are sent as "" rather than null.
                            String pwd = data.optString("new_pwd");
                            String old_pwd = data.optString("old_pwd");

                            // The account is the nickname of the current login info. Only return
                            // code "0" gets feedback: a toast, then BSDK.loginOut so the user must
                            // sign in with the new password. Other codes produce no message.
                            LoginAction.requestAlterPasswordByOld(ANMSession.getLoginInfo().getNickname(), old_pwd, pwd,
                                    new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> result, String returnCode) {
                                            if (returnCode.equals("0")) {
                                                BLog.toast("修改密码成功！");
                                                BSDK.loginOut();
                                            }
                                        }
                                    });
                            break;
                        }

                        case "bind_send_sms": {
                            String phone = data.optString("phone");
                            // Only a successful send shows a toast; any other return code is
                            // silent.
                            LoginAction.sendSmsToBind(phone, new ANMListener() {
                                @Override
                                public void onFinish(Map<String, Object> result, String returnCode) {
                                    if (returnCode.equals("0")) {
                                        BLog.toast("已发送验证码");
                                    }
                                }
                            });

                            break;
                        }
                        case "bind_phone": {
                            String bindPhone = data.optString("phone");
                            String smsCode = data.optString("sms_code");
                            // On success the listener builds
                            // {"code":"0","msg":...,"type":"bind_phone"} and evaluates it as
                            // javascript:onSDKResult({...}), so the page learns the result. On
                            // failure it toasts the err_msg entry of the result map instead.
                            LoginAction.bindPhone(bindPhone, smsCode, new ANMListener() {
                                @Override
                                public void onFinish(Map<String, Object> result, String returnCode) {
                                    if (returnCode.equals("0")) {
                                        BLog.toast("绑定成功！");
                                        JSONObject resultJson = new JSONObject();
                                        try {
                                            resultJson.put("code", "0");
                                            resultJson.put("msg", "绑定成功");
                                            resultJson.put("type", "bind_phone");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        webView.loadUrl("javascript:onSDKResult("+resultJson+")");
                                    } else {
                                        BLog.toast(result.get("err_msg").toString());
                                    }
                                }
                            });
                            break;
                        }

                        case "qq": {
                            // The contact data comes back as one string in data.result, split on
                            // "____". For example, "12345 ____abc" gives ["12345 ", "abc"], and
                            // index 0 trimmed gives "12345". A missing data object, a failed cast
                            // or a missing part is caught and shown as a failure toast.
                            LoginAction.requestCustomerInfo(new ANMListener() {
                                @Override
                                public void onFinish(Map<String, Object> result, String returnCode) {
                                    try {
                                        JSONObject data = (JSONObject) result.get("data");
                                        String originalResult = data.optString("result");
                                        String[] split = originalResult.split("____");
                                        String qq = split[0];
                                        ClipboardManager cmb = (ClipboardManager) ANMSession.getApplicationContext()
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Both calls write the same trimmed value; the toast below
                                        // shows the untrimmed one.
                                        cmb.setText(qq.trim());
                                        ClipData clipData = ClipData.newPlainText(null, qq.trim());
                                        cmb.setPrimaryClip(clipData);
                                        BLog.toast("已复制客服qq：" + qq);
                                    } catch (Exception e) {
                                        BLog.e(e.toString());
                                        BLog.toast("获取客服qq失败");
                                    }
                                }
                            });
                            break;
                        }

                        case "wx": {
                            LoginAction.requestCustomerInfo(new ANMListener() {
                                @Override
                                public void onFinish(Map<String, Object> result, String returnCode) {
                                    try {
                                        JSONObject data = (JSONObject) result.get("data");
                                        String originalResult = data.optString("result");
                                        String[] split = originalResult.split("____");
                                        // Index 1 needs the separator to be present. If result
                                        // holds no "____", split returns one element, the index
                                        // throws ArrayIndexOutOfBoundsException, and the catch
                                        // shows the failure toast.
                                        String wx = split[1];
                                        ClipboardManager cmb = (ClipboardManager) ANMSession.getApplicationContext()
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(wx.trim());
                                        ClipData clipData = ClipData.newPlainText(null, wx.trim());
                                        cmb.setPrimaryClip(clipData);
                                        BLog.toast("已复制客服微信：" + wx);
                                    } catch (Exception e) {
                                        BLog.e(e.toString());
                                        BLog.toast("获取客服微信失败");
                                    }
                                }
                            });
                            break;
                        }

                        case "real_name_identity":
                            String realName = data.optString("name");
                            String idCode = data.optString("idCode");
                            // optInt gives 0 when isClose is absent, so only an explicit 1 skips
                            // the server call and reports a skip to TipsManager; any other value
                            // submits the name and ID.
                            int isClose = data.optInt("isClose");
                            if (isClose != 1) {
                                LoginAction.realNameAuth(realName, idCode, new ANMListener() {
                                    @Override
                                    public void onFinish(Map<String, Object> result, String returnCode) {
                                        // Codes "0" and "-1" both count as finished. Code "-3"
                                        // shows a dialog built from data.text and data.info, whose
                                        // only button ends the game. Any other code toasts
                                        // data.text.
                                        if (returnCode.equals("0") || returnCode.equals("-1")) {
                                            TipsManager.getInstance().realNameFinish();
                                        } else if (returnCode.equals("-3")) {
                                            JSONObject data = (JSONObject) result.get("data");
                                            String title = data.optString("text");
                                            String info = data.optString("info");
                                            new AlertDialog.Builder(ANMSession.getMainActivity())
                                                    .setTitle("" + title)
                                                    .setMessage("" + info)
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Finishes the main activity and then terminates the
                                                            // process, so the game cannot continue after this
                                                            // dialog is confirmed.
                                                            ANMSession.getMainActivity().finish();
                                                            android.os.Process.killProcess(android.os.Process
                                                                    .myPid());
                                                            System.exit(0);
                                                        }
                                                    }).create().show();
                                        } else {
                                            JSONObject data = (JSONObject) result.get("data");
                                            String msg = data.optString("text");
                                            BLog.toast(msg);
                                        }
                                    }
                                });
                            } else {
                                TipsManager.getInstance().realNameSkip();
                            }
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Any string is accepted and parsed into an ACTION_VIEW intent started from the main activity.
     * If no app can handle it, the exception is caught and logged, and the page is not told.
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
                } catch (Exception e) {
                    e.printStackTrace();
                    BLog.e(e.toString());
                }
            }
        });

    }

    /**
     * Runs synchronously on the bridge thread and returns a JSON string. Login fields are added
     * first and user fields second, so a key present in both takes the UserInfo value; for
     * example, a shared "nickname" key keeps the user-info one.
     */
    @JavascriptInterface
    public String getUserInfo() {
        Map<String, String> map = new HashMap<>();
        LoginInfo loginInfo = ANMSession.getLoginInfo();
        UserInfo userInfo = ANMSession.getUserInfo();
        if (loginInfo != null) {
            map.putAll(GsonHelper.toMap(loginInfo));
        }
        map.putAll(GsonHelper.toMap(userInfo));
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * Returns false when there is no main activity, so the page then sees the same answer as for
     * landscape.
     */
    @JavascriptInterface
    public boolean isPortrait() {
        if (ANMSession.getMainActivity() != null) {
            return DeviceHelper.isPortrait(ANMSession.getMainActivity());
        }
        return false;
    }

    /**
     * A missing content key shares an empty text. The subject is fixed, and the user picks the
     * target app from a system chooser. Malformed JSON is only printed.
     */
    @JavascriptInterface
    public void shareGame(final String jsParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    String content = jsonObject.optString("content");

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "示例游戏");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                    ANMSession.getMainActivity().startActivity(Intent.createChooser(shareIntent, "请选择要分享的应用"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts through ANMSession's handler rather than this object's handler. If the clipboard
     * service is null, nothing is copied and no toast appears.
     */
    @JavascriptInterface
    public void copyText(final String text) {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) ANMSession.getMainActivity().getSystemService
                        (Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clip);
                    BLog.toast("已复制！");
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BLog.toast(msg);
            }
        });
    }

    /**
     * Accepts page calls and discards the message.
     */
    @JavascriptInterface
    public void print(String msg) {
    }

}
