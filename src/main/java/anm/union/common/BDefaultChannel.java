/*
 * A BApi implementation that hands each overridden operation to the static ANMSDK API. It renames
 * the caller's pay and role-report keys to the field names the SDK takes, and turns SDK listener
 * events into CallBack results. Logout events go to the listener stored in BSession. Lifecycle
 * hooks call both the superclass and the SDK; on destroy the SDK is released before the
 * superclass.
 */
package anm.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import anm.sdk.ANMSDK;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.init.InitListener;
import anm.sdk.login.ExitGameListener;
import anm.sdk.login.LoginInfo;
import anm.sdk.login.LoginListener;
import anm.sdk.login.LoginOutListener;

import java.util.HashMap;
import java.util.Map;

public class BDefaultChannel extends BApi {

    /**
     * channelInfo is inherited from BApi; mainInit records it as the ch_sdk_version extension
     * parameter and logs it.
     */
    public BDefaultChannel() {
        channelInfo = "默认渠道";
    }

    @Override
    public void onApplicationCreate(Application application) {
        ANMSDK.appInit(application);
    }

    @Override
    public void mainInit(Activity gameMainActivity, final CallBack initListener) {
        ParamsHelper.addExtendParams("ch_sdk_version", channelInfo);
        BLog.e("当前渠道：" + channelInfo);
        ANMSDK.mainInit(gameMainActivity, new InitListener() {
            @Override
            public void initFinish(Object object) {
                // The SDK's init object is dropped, and the caller just receives true with an
                // empty map.
                initListener.onResult(new HashMap<String, String>(), true);
            }
        }, new LoginOutListener() {
            @Override public void loginOutSuccess(Object object) {
                // The logout listener must be registered in BSession before any logout event
                // fires. The same callback gets true on success and false on failure, each time
                // with an empty map.
                BSession.getLoginOutListener().onResult(new HashMap<String, String>(), true);
            }

            @Override public void loginOutFail(String errorInfo) {
                BSession.getLoginOutListener().onResult(new HashMap<String, String>(), false);
            }
        });
    }

    @Override
    public void login(final CallBack callBack) {
        ANMSDK.login(new LoginListener() {
            @Override
            public void loginSuccess(LoginInfo info) {
                callBack.onResult(GsonHelper.toMap(info), true);
            }

            @Override
            public void loginFail(String errorInfo) {
                // The SDK's failure text is passed to the caller under the key error.
                Map<String, String> map = new HashMap<String, String>();
                map.put("error", errorInfo);
                callBack.onResult(map, false);
            }
        });
    }

    @Override
    public void pay(Map<String, String> params) {
        String money = params.get("money");
        String product_des = params.get("product_des");
        String productId = params.get("product_id");
        String productCount = params.get("product_count");
        String role_id = params.get("role_id");
        String roleName = params.get("role_name");
        String role_level = params.get("role_level");
        String order_id = params.get("order_id");
        String server_name = params.get("server_name");
        String serverId = params.get("server_id");
        String custom = params.get("custom");
        String notify_url = params.get("notify_url");

        // Keys are renamed for the SDK: money becomes total_fee, product_des becomes body, custom
        // becomes attach, order_id becomes trade_id, and server_name becomes game_server. role_id,
        // role_level and notify_url keep their names.
        Map<String, String> map = new HashMap<>();
        map.put("total_fee", money);
        map.put("body", product_des);
        map.put("role_id", role_id);
        map.put("attach", custom);
        map.put("trade_id", order_id);
        map.put("role_level", role_level);
        map.put("game_server", server_name);
        map.put("notify_url", notify_url);

        ANMSDK.pay(map);
    }

    @Override
    public void loginOut() {
        ANMSDK.loginOut();
    }

    @Override
    public void exit(final CallBack exitGameListener) {
        ANMSDK.exit(new ExitGameListener() {
            @Override
            public void exit(Object object) {
                exitGameListener.onResult(new HashMap<String, String>(), true);
            }
        });
    }

    @Override
    public void reportData(Map<String, String> roleParam) {
        try {
            String reportType = roleParam.get("report_type");//1：创建角色，2角色进入游戏

            String server_id = roleParam.get("server_id");
            String serverName = roleParam.get("server_name");
            String role_id = roleParam.get("role_id");
            String role_name = roleParam.get("role_name");
            String role_level = roleParam.get("role_level");
            String roleSex = roleParam.get("role_sex");
            String role_power = roleParam.get("role_power");
            String roleCreateTime = roleParam.get("role_create_time");
            String role_vip_level = roleParam.get("role_vip_level");
            String partyId = roleParam.get("party_id");
            String partyName = roleParam.get("party_name");

            Map<String, String> data = new HashMap<String, String>();
            data.put("role_id", role_id);
            data.put("role_level", role_level);
            data.put("role_name", role_name);
            data.put("server_id", server_id);
            // If report_type is "1", is_new is sent as 1; any other value sends 2. If report_type
            // is absent, equals is called on null, and the NullPointerException is caught below
            // and logged, so nothing is uploaded.
            if (roleParam.get("report_type").equals("1")) {
                data.put("is_new", "1");
            } else {
                data.put("is_new", "2");
            }
            // Values the game does not supply are sent as fixed values: login_time, currency and
            // bind_currency are "0". role_power travels as point and role_vip_level as
            // member_level.
            data.put("req_type", "enter_game_data");
            data.put("member_level", role_vip_level);
            data.put("login_time", "0");
            data.put("currency", "0");//玩家当前拥有游戏币数量
            data.put("bind_currency", "0");//玩家当前拥有绑定币数量
            data.put("point", role_power);
            ANMSDK.dataUpload(data);
        } catch (Exception e) {
            BLog.e("上报数据异常：" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ANMSDK.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ANMSDK.onPause();
    }

    @Override
    public void onDestroy() {
        // SDK cleanup runs before the superclass here, the reverse of onResume and onPause, where
        // the superclass goes first.
        ANMSDK.onDestory();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Both result hooks pass the raw arguments through, so the SDK can handle its own requests
        // and permission prompts.
        ANMSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        ANMSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
