/*
 * Holds all six login screens in one FrameLayout and shows one at a time, animating between them.
 * Each screen is built once in the constructor with this view as its LoginUIListener, so screens
 * move between each other by calling onUIChange with an event type. Only the enter event leaves
 * this view: it forwards the screen's result to the callback from LoginManager under the key
 * "info" with an empty error string.
 */
package anm.sdk.login.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import anm.sdk.common.ANMListener;
import anm.sdk.common.BAnimationUtils;
import anm.sdk.common.helper.SPHelper;
import anm.sdk.login.LoginInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginNavigationView extends FrameLayout implements LoginUIListener {

    private View mViewAgreement;
    private View mViewForget;
    private View mViewPhone;
    private View mViewUser;
    private View mViewQuick;
    private View mViewOneKey;

    /**
     * Kept as an object, not only its view, because the quick-login event must call getNewAccount
     * on it.
     */
    private LoginQuickUI mQuickUI;

    /**
     * Receives the login result; LoginManager expects a LoginInfo on success or a String message
     * on failure under "info".
     */
    private ANMListener mCallback;

    private List<View> views = new ArrayList<>();

    public LoginNavigationView(Context context, ANMListener callback) {
        super(context);

        mCallback = callback;

        mViewAgreement = new LoginAgreementUI(context,this).getView();
        mViewForget = new LoginForgetPwdUI(context,this).getView();
        mViewPhone = new LoginPhoneUI(context,this).getView();
        mViewUser = new LoginUserUI(context,this).getView();
        mQuickUI = new LoginQuickUI(context,this);//方便复用
        mViewOneKey = new LoginOneKeyUI(context,this).getView();
        mViewQuick = mQuickUI.getView();

        //手动添加Id
        mViewAgreement.setId(BAnimationUtils.ANIMATION_LOGIN_AGREEMENT);
        // Ids come from BAnimationUtils so showView can choose entry and exit animations from the
        // pair of ids.
        mViewForget.setId(BAnimationUtils.ANIMATION_LOGIN_FORGET_PASSWORD);
        mViewPhone.setId(BAnimationUtils.ANIMATION_LOGIN_PHONE);
        mViewUser.setId(BAnimationUtils.ANIMATION_LOGIN_USER);
        mViewQuick.setId(BAnimationUtils.ANIMATION_LOGIN_QUICK);
        mViewOneKey.setId(BAnimationUtils.ANIMATION_LOGIN_ONE_KEY);

        views.add(mViewAgreement);
        views.add(mViewForget);
        views.add(mViewPhone);
        views.add(mViewQuick);
        views.add(mViewUser);
        views.add(mViewOneKey);

        //设置最外层布局
        for (View v : views) {
            // Every screen is added once and hidden; showView then makes exactly one visible.
            addView(v);
            v.setVisibility(View.GONE);
        }

        List<Map<String, String>> history = LoginInfoManager.loadAccountHistory();
        //有历史账号时显示账号登录视图；没有登录历史时按是否保存了手机号选择
        if (history.size() == 0) {
            String realMobile = SPHelper.loadCustom("real_mobile");
            if (realMobile.length() == 0) {//没有保存手机号
                showView(mViewUser);
            } else {//已保存手机号，显示一键登录
                showView(mViewOneKey);
            }
        } else {
            showView(mViewUser);
        }
    }

    /**
     * The screen now visible; null until the first showView call.
     */
    private View lastView;
    public void showView(View view) {

        // The first screen appears without animation because there is nothing to move away from.
        if(lastView == null){
            view.setVisibility(View.VISIBLE);
        }else{
            // Both animations are chosen from the two ids, so each pair of screens can have its
            // own transition.
            view.setAnimation(BAnimationUtils.loadLoginEntryAnimation(view.getId(),lastView.getId()));

            lastView.setAnimation(BAnimationUtils.loadLoginOutAnimation(lastView.getId() , view.getId()));

            view.setVisibility(View.VISIBLE);
            lastView.setVisibility(View.GONE);
        }

        // Remembered so the next call can animate this screen out.
        lastView = view;
    }

    @Override
    public void onUIChange(int eventType, Object info) {

        switch (eventType){
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_QUICK://新账号登录
                showView(mViewQuick);
                // getNewAccount runs on every switch to the quick screen, not only the first, and
                // after the screen is made visible.
                mQuickUI.getNewAccount();
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_FORGET://忘记密码
                showView(mViewForget);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_AGREEMENT://用户协议
                showView(mViewAgreement);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE://手机登录
                showView(mViewPhone);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER://账号登录
                showView(mViewUser);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER://登录结果
                // The result is passed through unchanged under "info"; event types with no case
                // fall through the switch and do nothing.
                Map<String,Object> params = new HashMap<>();
                params.put("info",info);
                mCallback.onFinish(params,"");
                break;
        }

    }
}
