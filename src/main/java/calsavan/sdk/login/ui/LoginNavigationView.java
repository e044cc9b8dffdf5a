/*
 * Hosts every login page in one FrameLayout and shows exactly one at a time. The constructor
 * builds each page with itself as listener and tags each page view with an id that doubles as its
 * animation key. It adds all pages hidden, then picks the first one from saved account history and
 * a stored mobile number. Pages report actions through onUIChange, which either swaps pages via
 * showView or hands enter data to the ANMListener given at construction.
 */
package calsavan.sdk.login.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.BAnimationUtils;
import calsavan.sdk.common.helper.SPHelper;
import calsavan.sdk.login.LoginInfoManager;

public class LoginNavigationView extends FrameLayout implements LoginUIListener {
    // 注册页没有自己的切换动画，只需一个与其他子页都不同的 id
    private static final int LOGIN_REG = BAnimationUtils.ANIMATION_LOGIN_ONE_KEY + 1;
    private View mViewAgreement;
    private View mViewForget;
    private View mViewPhone;
    private View mViewUser;
    /**
     * Kept as the page object, not just its view, because the quick-account event must also call
     * getNewAccount on it.
     */
    private LoginQuickUI mQuickUI;
    private View mViewOneKey;
    private View mViewReg;
    private View mViewQuick;

    private ANMListener mCallback;
    /**
     * Page currently visible; null until the first showView call, and that null is what skips
     * animation for the initial page.
     */
    private View lastView;
    private List<View> views = new ArrayList();

    public LoginNavigationView(final Context context, ANMListener callback) {
        super(context);
        mCallback = callback;

        mViewAgreement = new LoginAgreementUI(context, this).getView();
        mViewForget = new LoginForgetPwdUI(context, this).getView();
        mViewPhone = new LoginPhoneUI(context, this).getView();
        mViewUser = new LoginUserUI(context, this).getView();
        mQuickUI = new LoginQuickUI(context, this);
        mViewOneKey = new LoginOneKeyUI(context, this).getView();
        mViewReg = new LoginRegUI(context, this).getView();
        mViewQuick = mQuickUI.getView();

        // These ids are what BAnimationUtils receives when choosing transitions, so every page
        // needs a distinct one.
        mViewAgreement.setId(BAnimationUtils.ANIMATION_LOGIN_AGREEMENT);
        mViewForget.setId(BAnimationUtils.ANIMATION_LOGIN_FORGET_PASSWORD);
        mViewPhone.setId(BAnimationUtils.ANIMATION_LOGIN_PHONE);
        mViewUser.setId(BAnimationUtils.ANIMATION_LOGIN_USER);
        mViewQuick.setId(BAnimationUtils.ANIMATION_LOGIN_QUICK);
        mViewOneKey.setId(BAnimationUtils.ANIMATION_LOGIN_ONE_KEY);
        mViewReg.setId(LOGIN_REG);

        views.add(mViewAgreement);
        views.add(mViewForget);
        views.add(mViewPhone);
        views.add(mViewQuick);
        views.add(mViewUser);
        views.add(mViewOneKey);
        views.add(mViewReg);
        for (View v : views) {
            addView(v);
            v.setVisibility(GONE);
        }

        // Any saved account opens the account page; only with no history and a non-empty stored
        // mobile does the one-key page come first.
        List<Map<String, String>> history = LoginInfoManager.loadAccountHistory();
        if (history.size() == 0) {
            String realMobile = SPHelper.loadCustom("real_mobile");
            if (realMobile.length() == 0) {
                showView(mViewUser);
            } else {
                showView(mViewOneKey);
            }
        } else {
            showView(mViewUser);
        }

    }


    public void showView(View v) {
        if (lastView == null) {
            v.setVisibility(VISIBLE);
        } else {
            // The entry animation is chosen from the pair (new page, old page) and the exit
            // animation from (old page, new page), so a page can animate differently depending on
            // where it came from. Passing the page already shown makes it VISIBLE and then GONE,
            // leaving nothing visible.
            v.setAnimation(BAnimationUtils.loadLoginEntryAnimation(v.getId(), lastView.getId()));
            lastView.setAnimation(BAnimationUtils.loadLoginOutAnimation(lastView.getId(), v.getId()));
            v.setVisibility(VISIBLE);
            lastView.setVisibility(GONE);
        }
        lastView = v;
    }


    @Override
    public void onUIChange(int type, Object data) {
        switch (type) {
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER:
                // Success and failure both arrive here: data is a LoginInfo on success or an error
                // string on failure, passed on under the info key with an empty message either
                // way, so the callback must check its type.
                Map result = new HashMap();
                result.put("info", data);
                mCallback.onFinish(result, "");
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_FORGET:
                showView(mViewForget);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE:
                showView(mViewPhone);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_QUICK:
                showView(mViewQuick);
                // Every switch to this page asks for a freshly generated account.
                mQuickUI.getNewAccount();
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_AGREEMENT:
                showView(mViewAgreement);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER:
                showView(mViewUser);
                break;
            case LoginUIListener.LOGIN_UIEVENT_TYPE_TO_REG:
                showView(mViewReg);
                break;
            default:
                break;
        }
    }
}
