/*
 * Channel adapter built on BDefaultChannel. Init, reporting and lifecycle calls go through super,
 * so the default ANMSDK behaviour still runs. The game's init and login callbacks are stored in
 * fields. For payment, the amount is converted from fen to a decimal amount, and an order is
 * requested from the server under CH_TAG through BChHelper.chOrder. The order_id returned by the
 * server is what gets handed to the third-party payment.
 */
package calsavan.union;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import calsavan.union.common.BChHelper;
import calsavan.union.common.BDefaultChannel;
import calsavan.union.common.CallBack;

public class ANM3rdChannelTmp extends BDefaultChannel {
    /**
     * BChHelper substitutes this tag for the __CH_TAG__ placeholder in the channel login and order
     * URLs.
     */
    private static String CH_TAG = "AndouXy";

    /**
     * Holds the game's own init callback. The callback passed to super.mainInit is a separate
     * object.
     */
    private CallBack mInitListener;
    /**
     * Package-private so other code in the package can deliver the login result to the game
     * through it.
     */
    CallBack mLoginCallBack;

    /**
     * BDefaultChannel.mainInit logs this text and records it as the ch_sdk_version extend
     * parameter.
     */
    public ANM3rdChannelTmp() {
        this.channelInfo = "安豆渠道";
    }

    @Override
    public void mainInit(Activity gameMainActivity, CallBack initListener) {
        this.mInitListener = initListener;

        // super.mainInit records the channel name and starts ANMSDK.mainInit. Its init result goes
        // to the anonymous callback below, not to initListener. Logout events still reach the
        // listener stored in BSession.
        super.mainInit(gameMainActivity, new CallBack() {
            @Override
            public void onResult(Map<String, String> data, boolean isSucess) {
                //TODO 直接回调init结果即可
            }
        });
    }

    /**
     * 登录
     *
     * @param callBack
     */
    @Override
    public void login(CallBack callBack) {
        // Only stores the callback. Unlike BDefaultChannel.login, no ANMSDK login is started here.
        this.mLoginCallBack = callBack;
    }

    /**
     * 充值
     *
     * @param params TODO 参数下文已做备注
     */
    @Override
    public void pay(Map<String, String> params) {
        // Integer.parseInt below throws NumberFormatException if money is missing or not a whole
        // number.
        final String money = params.get("money");//支付金额 单位 分
        final String product_des = params.get("product_des");//商品描述
        final String product_id = params.get("product_id");//商品，道具， 充值表 ID
        final String product_count = params.get("product_count");//商品，道具， 充值表 数量
        final String role_id = params.get("role_id");//角色 ID
        final String role_name = params.get("role_name");//角色名称
        final String role_level = params.get("role_level");//角色等级
        final String server_name = params.get("server_name");//服务器名称
        final String server_id = params.get("server_id");//区服id
        final String custom = params.get("custom");//自定义参数 回调时 会 返回
        final String notify_url = params.get("notify_url");//游戏自己的充值自定义通知地址 可以 null

        // Dividing by 100f keeps the fraction. For example, "650" fen becomes 6.5f, where integer
        // division would give 6.
        final float amount=Integer.parseInt(money)/100f;
        // chOrder fails at once with an empty map if no login is recorded. Otherwise it posts a
        // signed order, and on success passes the server's inner data object as a string map.
        BChHelper.chOrder(CH_TAG, params, new CallBack() {
            @Override
            public void onResult(Map<String, String> data, boolean isSucess) {
                if (isSucess) {
                    // TODO 根据渠道的下单返回的参数，调用第三方SDK的充值逻辑
                    String orderId = data.get("order_id");//透传给渠道的单号
                }
            }
        });
    }

    /**
     * 上报数据
     *
     * @param roleParam
     */
    @Override
    public void reportData(Map<String, String> roleParam) {
        // The default report through ANMSDK.dataUpload runs first, and its exceptions are caught
        // inside super.
        super.reportData(roleParam);
        //report_type  类型 1 角色创建 2 角色 等级变化
        String report_type = roleParam.get("report_type");
        //服务器ID
        String server_id = roleParam.get("server_id");
        //服务器名称
        String server_name = roleParam.get("server_name");
        // 角色 ID
        String role_id = roleParam.get("role_id");
        //角色名称
        String role_name = roleParam.get("role_name");
        //角色等级
        String role_level = roleParam.get("role_level");
        //角色 性别 1 是男 0 是女
        String role_sex = roleParam.get("role_sex");
        //角色 战力
        String role_power = roleParam.get("role_power");
        //角色 创建时间
        String role_create_time = roleParam.get("role_create_time");
        //vip 角色 vip 等级
        String role_vip_level = roleParam.get("role_vip_level");
        //帮派 帮派 ID 没有 就是 0
        String party_id = roleParam.get("party_id");
        //帮派 帮派 名称 没有就传 空字符串
        String party_name = roleParam.get("party_name");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the other overrides, this one does not call super, so whatever BApi.onNewIntent does
     * is skipped for this channel.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // super forwards the result to ANMSDK.onActivityResult.
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // super forwards the permission result to ANMSDK.onRequestPermissionsResult.
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
