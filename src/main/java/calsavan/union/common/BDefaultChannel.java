/*
 * Default channel that maps the unified BSDK calls onto ANMSDK: init, login, pay, logout, exit,
 * data reporting and activity lifecycle. ANMSDK listener results are converted into the common
 * CallBack form of a string map plus a success flag. Channel subclasses call super to keep parts
 * of this behaviour, as ANM3rdChannelTmp does for init, reporting and lifecycle.
 */
package calsavan.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.init.InitListener;
import calsavan.sdk.login.ExitGameListener;
import calsavan.sdk.login.LoginInfo;
import calsavan.sdk.login.LoginListener;
import calsavan.sdk.login.LoginOutListener;

/**
 * 渠道工具基类
 *
 */
public class BDefaultChannel extends BApi {
    public BDefaultChannel() {
        // Subclasses overwrite this name in their own constructors. mainInit then logs it and
        // records it.
        this.channelInfo = "默认渠道";
    }

    @Override
    public void onApplicationCreate(Application application) {
        ANMSDK.appInit(application);
    }

    @Override
    public void mainInit(Activity gameMainActivity, final CallBack initListener) {
        ParamsHelper.addExtendParams("ch_sdk_version",channelInfo);
        BLog.e("当前渠道："+channelInfo);
        // initFinish always reports success with an empty map. Logout success and failure go to
        // the listener BSDK.mainInit stored in BSession, so that listener must be set before a
        // logout happens.
        ANMSDK.mainInit(gameMainActivity, new InitListener() {
            @Override
            public void initFinish(Object object) {
                initListener.onResult(new HashMap<String, String>(),true);
            }
        }, new LoginOutListener() {
            @Override
            public void loginOutSuccess(Object object) {
                BSession.getLoginOutListener().onResult(new HashMap<String, String>(),true);
            }

            @Override
            public void loginOutFail(String errorInfo) {
                BSession.getLoginOutListener().onResult(new HashMap<String, String>(),false);
            }
        });
    }

    @Override
    public void login(final CallBack callBack) {
        ANMSDK.login(new LoginListener() {
            @Override
            public void loginSuccess(LoginInfo info) {
                // LoginInfo is converted to a string map with GsonHelper.
                callBack.onResult(GsonHelper.toMap(info),true);
            }

            @Override
            public void loginFail(String errorInfo) {
                Map<String, String> map = new HashMap<String, String>();
                // On failure, the ANMSDK error text is put under the "error" key.
                map.put("error", errorInfo);
                callBack.onResult(map,false);
            }
        });
    }

    @Override
    public void pay(Map<String, String> params) {
        final String money = params.get("money");//支付金额 单位 分
        final String product_des = params.get("product_des");//商品描述
        final String product_id = params.get("product_id");//商品，道具， 充值表 ID
        final String product_count = params.get("product_count");//商品，道具， 充值表 数量
        final String role_id = params.get("role_id");//角色 ID
        final String role_name = params.get("role_name");//角色名称
        final String role_level = params.get("role_level");//角色等级
        final String order_id = params.get("order_id");//订单 ID
        final String server_name = params.get("server_name");//服务器名称
        final String server_id = params.get("server_id");//区服id
        final String custom = params.get("custom");//自定义参数 回调时 会 返回
        final String notify_url = params.get("notify_url");//游戏自己的充值自定义通知地址 可以 null


        // Game keys are renamed for ANMSDK: money to total_fee, product_des to body, custom to
        // attach, order_id to trade_id, and server_name to game_server.
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("total_fee", money);
        paramMap.put("body", product_des);
        paramMap.put("role_id", role_id);
        paramMap.put("attach", custom);
        paramMap.put("trade_id", order_id);
        paramMap.put("role_level", role_level);
        paramMap.put("game_server", server_name);

        paramMap.put("notify_url", notify_url);
        // No callback is passed, so no payment result returns to the game through CallBack here.
        ANMSDK.pay(paramMap);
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
                // The exit callback always reports success with an empty map.
                exitGameListener.onResult(new HashMap<String, String>(), true);
            }
        });
    }

    @Override
    public void reportData(Map<String, String> roleParam) {

        // The catch also covers a null roleParam or a missing report_type, which is logged without
        // an upload.
        try{
            String report_type = roleParam.get("report_type");//类型 1 角色创建 2 角色 等级变化
            String server_id = roleParam.get("server_id");//服务器ID
            String server_name = roleParam.get("server_name");//服务器名称
            String role_id = roleParam.get("role_id");// 角色 ID
            String role_name = roleParam.get("role_name");//角色名称
            String role_level = roleParam.get("role_level");//角色等级
            String role_sex = roleParam.get("role_sex");//角色 性别 1 是男 0 是女
            String role_power = roleParam.get("role_power");//角色 战力
            String role_create_time = roleParam.get("role_create_time");//角色 创建时间
            String role_vip_level = roleParam.get("role_vip_level");//vip 角色 vip 等级
            String party_id = roleParam.get("party_id");//帮派 帮派 ID 没有 就是 0
            String party_name = roleParam.get("party_name");//帮派 帮派 名称 没有就传 空字符串

            Map<String,String> data = new HashMap<>();
            data.put("role_id",role_id);
            data.put("role_level",role_level);
            data.put("role_name",role_name);
            data.put("server_id",server_id);
            // "1" (role created) sends is_new "1". Any other value, for example "2" (level
            // change), sends "2".
            if (roleParam.get("report_type").equals("1")){
                data.put("is_new","1");
            }else {
                data.put("is_new","2");
            }
            // req_type, login_time, currency and bind_currency are fixed values. The VIP level is
            // sent as member_level and the power as point.
            data.put("req_type","enter_game_data");
            data.put("member_level",role_vip_level);
            data.put("login_time","0");
            data.put("currency","0");
            data.put("bind_currency","0");
            data.put("point",role_power);

            ANMSDK.dataUpload(data);

        }catch (Exception e){
            BLog.e("上报数据异常："+e.toString());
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
        // ANMSDK is told before super here, the reverse of the order used in onResume and onPause.
        ANMSDK.onDestory();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        // The result is forwarded to ANMSDK after the base class handles it.
        ANMSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        ANMSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
