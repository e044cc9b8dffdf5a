/*
 * Runs SDK initialisation as a chain of network calls: init first runs a one-key phone lookup,
 * then posts the signed init request whatever that lookup returned. The lookup posts to one
 * endpoint to get a location. It then fetches that location under a 1500 ms main-thread timeout
 * and strips the reply( wrapper from the body. Finally it posts the extracted access code to get
 * the phone number, which is stored under real_mobile. The static hasReturn flag is shared by the
 * timeout and the fetch callback, so only the first of them reaches the listener.
 */
package calsavan.sdk.init;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.helper.SPHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.sdk.common.http.UrlContants;

public class InitAction {

    /**
     * Shared between timeOutCheck and the location fetch callback; whichever finds it false first
     * sets it and answers, and the other then does nothing.
     */
    static boolean hasReturn = false;


    /**
     * Adds a sign and the package name to the common parameters; the sign is the MD5 of game id,
     * channel id, device UUID and game secret joined in that order. The init post is sent only
     * after getMobliePhone calls back, and the listener gets the init post's result, not the phone
     * lookup's.
     */
    public static void init(final ANMListener listener){
        final Map<String, String> params = ParamsHelper.commonParams();
        final String sign = BHttp.stringToMD5(ParamsHelper.getGameId() +
                ParamsHelper.getChannelId() + DeviceHelper.loadUUID() + ParamsHelper.getGameSecret());
        params.put("sign", sign);
        final String packageName = DeviceHelper.getPackageName(ANMSession.getMainActivity());
        params.put("app_bundle_identifier", packageName);
        try {
            getMobliePhone(new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> data, String errCode) {
                    // The lookup's data and error code are ignored here, so init goes ahead even
                    // when the lookup failed or timed out.
                    BHttp.post(UrlContants.BG_URL_INIT, params, false, listener);
                }
            });
        }catch (Exception e){}

    }

    private static void timeOutCheck(final ANMListener listener){
        // Posting to the main looper runs the check on the UI thread 1500 ms after it is
        // scheduled, whichever thread scheduled it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hasReturn){
                    hasReturn = true;
                    Log.e("BG_SDK","超时返回!!");
                    // A timeout is reported as an empty map with error code -1.
                    listener.onFinish(new HashMap<String, Object>(), "-1");
                }
            }
        },1500);
    }

    private static void getMobliePhone(final ANMListener listener){
        Map<String, String> params = new HashMap<>();
        BHttp.post(UrlContants.BG_URL_ONEKEY_INIT,params,false,new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> data, String errCode) {
                JSONObject dataInfo = (JSONObject) data.get("data");

                // A reply without data.info is passed on with error code 1, and no timeout is
                // started for it.
                if (data == null || dataInfo == null || dataInfo.optJSONObject("info") == null){
                    listener.onFinish(data,"1");
                    return;
                }

                // The info.location string is the URL of the next GET.
                String location = dataInfo
                        .optJSONObject("info").optString("location");
                // 每次请求重新开始计时，避免重新初始化时结果被忽略
                hasReturn = false;
                timeOutCheck(listener);
                BHttp.simpleGet(location, new ANMListener() {
                    @Override
                    public void onFinish(Map<String, Object> data, String errCode) {
                        if(!hasReturn){
                            hasReturn = true;
                            if (errCode.equals("0")){
                                // The body is cut down to its JSON: removing the reply( prefix and
                                // then the last two characters turns reply({"data":{}}); into
                                // {"data":{}}.
                                String mResult = ((String) data.get("result"))
                                        .replace("reply(","");
                                mResult = mResult.substring(0,mResult.length() - 2);
                                BLog.e("处理结果：" + mResult);

                                JSONObject respObject;
                                try {
                                    respObject = new JSONObject(mResult);
                                    JSONObject jsonDataObject = respObject.optJSONObject("data");
                                    String mobile = jsonDataObject.optString("mobile");
                                    String operatorType = jsonDataObject.optString("operatorType");
                                    String accessCode = jsonDataObject.optString("accessCode");
                                    // The request carries the access code as token, a fixed code
                                    // of 0, and the current time in milliseconds as msg_id.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("token",accessCode);
                                    params.put("code","0");
                                    params.put("msg","调用成功");
                                    params.put("operator_type",operatorType);
                                    params.put("mobile",mobile);
                                    params.put("msg_id",System.currentTimeMillis() + "");
                                    params.put("game_id", ParamsHelper.getGameId());
                                    params.put("Idfa",DeviceHelper.loadUUID());
                                    BHttp.post(UrlContants.BG_URL_ONEKEY_GET_PHONE,
                                            params, false, new ANMListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> data, String errCode) {
                                            JSONObject phoneData = (JSONObject) data.get("data");
                                            if (phoneData != null && phoneData.optJSONObject("info") != null) {
                                                // The phone is stored only when data.info exists;
                                                // the listener is called either way with this post's
                                                // own data and error code.
                                                SPHelper.saveCustom("real_mobile", phoneData.optJSONObject("info").optString("phone"));
                                            }
                                            listener.onFinish(data,errCode);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not valid JSON after stripping is reported as
                                    // a map holding only the exception text, with the fetch's
                                    // error code, which is 0 in this branch.
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("error",e.toString());
                                    listener.onFinish(params,errCode);
                                }

                            }else {
                                // A failed fetch passes its data and error code straight through.
                                listener.onFinish(data,errCode);
                            }
                        }
                    }
                });
            }
        });
    }
}
