/*
 * A template channel adapter built on BDefaultChannel. It stores the game's init, login and exit
 * listeners in fields. For a payment it first asks BChHelper to create a backend order under
 * CH_TAG, then reaches the point where the channel's own payment goes. Role reports and most
 * lifecycle calls are passed on to the default channel's handling.
 */
package anm.union;

import android.app.Activity;
import android.content.Intent;

import anm.union.common.BChHelper;
import anm.union.common.BDefaultChannel;
import anm.union.common.CallBack;

import java.util.Map;

public class ANM3rdChannelTmp extends BDefaultChannel {

    /**
     * The tag that BChHelper.chOrder receives, telling the backend which channel the order belongs
     * to.
     */
    private static String CH_TAG = "AndouXy";

    private CallBack mInitListener;

    public ANM3rdChannelTmp() {
        // Sets the inherited label that describes this channel.
        channelInfo = "安豆渠道";
    }

    @Override
    public void mainInit(Activity gameMainActivity, CallBack initListener) {
        // The game's listener is only stored here. super.mainInit gets a callback whose body is
        // empty, so any result from the default init is dropped in this class.
        mInitListener = initListener;
        super.mainInit(gameMainActivity, new CallBack() {
            @Override
            public void onResult(Map<String, String> paramsMap, boolean flag) {
            }
        });
    }

    CallBack mExitListener;

    @Override
    public void exit(CallBack exitGameListener) {

        // Only keeps the game's exit listener. No exit flow runs here, and super.exit is not
        // called.
        mExitListener = exitGameListener;

    }


    CallBack mLoginCallBack;

    @Override
    public void login(CallBack callBack) {
        // Only keeps the login callback, and super.login is not called.
        mLoginCallBack=callBack;
    }

    @Override
    public void pay(Map<String, String> payParams) {
        String money = payParams.get("money");
        String product_des = payParams.get("product_des");
        String product_id = payParams.get("product_id");
        String product_count = payParams.get("product_count");
        String role_id = payParams.get("role_id");
        String role_name = payParams.get("role_name");
        String role_level = payParams.get("role_level");
        String server_name = payParams.get("server_name");
        String server_id = payParams.get("server_id");
        String custom = payParams.get("custom");
        String notify_url = payParams.get("notify_url");

        //如果您的渠道比较特殊 请根据自身需求 进行特殊处理 这里要求是一定要让我们的后台生成一个订单号 因为我们要用这个订单号再次核对该订单 以及作为回调参数 这里比我们比较特殊的就是金额 money是以分为单位的 渠道需要以元为单位的 所以这里需要手动转换为元 如果您需要继续使用我们的流程 请遵循以下建议 你所需要做的无非就是调用一下我们的渠道订单 代码如下即可 如果有分包渠道 记得修改CH_TAG
        final float money_yuan = Integer.parseInt(money)/100f;
        // payParams goes to the backend unchanged, so the order is created in fen. The order is
        // created before any channel payment so the backend has an order_id to check and to use as
        // the callback parameter.
        BChHelper.chOrder(CH_TAG, payParams, new CallBack() {
            @Override
            public void onResult(Map<String, String> paramsMap, boolean falg) {
                // Only a successful order result carries the order_id that the channel payment
                // must be tied to. On failure nothing further happens.
                if (falg) {
                    String orderID=paramsMap.get("order_id");
                    //此处接入渠道支付
                }
            }
        });

    }

    @Override
    public void reportData(Map<String, String> roleParam) {
        // The default channel handles the report first. The values read below are available for
        // the channel's own reporting.
        super.reportData(roleParam);

        String report_type = roleParam.get("report_type");
        String server_id = roleParam.get("server_id");
        String server_name = roleParam.get("server_name");
        String role_id = roleParam.get("role_id");
        String role_name = roleParam.get("role_name");
        String role_level = roleParam.get("role_level");
        String role_sex = roleParam.get("role_sex");
        String role_power = roleParam.get("role_power");
        String role_create_time = roleParam.get("role_create_time");
        String role_vip_level = roleParam.get("role_vip_level");
        String party_id = roleParam.get("party_id");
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
     * Unlike the other lifecycle hooks, this one does not call super, so the default channel never
     * sees new intents.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity,requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
    }

}
