/*
 * Chooses the slide animations used when login pages swap. Given the page entering and the page
 * leaving, it picks an enter or exit animation resource and loads it with the application context,
 * so appInit must have run first. Pages are identified by the int constants 0 to 5. Each load
 * returns a new Animation, or null for combinations with no rule, such as ONE_KEY, or QUICK
 * entered from a page other than USER or PHONE. It also offers a fade-out that hides the view and
 * a horizontal move toward the centre.
 */
package anm.sdk.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import anm.sdk.common.helper.UIHelper;

/**
 * 
 * 动画切换管理类
 * 
 */

public class BAnimationUtils{
    /**
     * Page IDs compared with == by both load methods. ONE_KEY matches no branch in either method,
     * so it always yields null.
     */
    public static int ANIMATION_LOGIN_AGREEMENT = 0;
    public static int ANIMATION_LOGIN_FORGET_PASSWORD = 1;
    public static int ANIMATION_LOGIN_PHONE = 2;
    public static int ANIMATION_LOGIN_USER = 3;
    public static int ANIMATION_LOGIN_QUICK = 4;
    public static int ANIMATION_LOGIN_ONE_KEY = 5;
    
    /**
     * 透明化过渡，结束后隐藏View
     * @param v
     */
    public static void fadeOut(final View v, int duration) {
        // Visibility becomes GONE only after the animation ends, so the view keeps its layout
        // space while it fades.
        v.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 水平方向位移到根View的水平中间
     * @param v
     */
    public static void translation(View v, int duration) {
        // The end value is (rootWidth - viewWidth) / 2 - x. For a root 1080 wide and a view 400
        // wide at x = 100, that is 680 / 2 - 100 = 240. The halving uses integer arithmetic, and
        // the animation starts from translationX 0, so it assumes the view has not already been
        // translated.
        ObjectAnimator transXAnim = ObjectAnimator.ofFloat(v, "translationX", 0, (v.getRootView().getWidth() - v.getWidth()) / 2 - v.getX());
        transXAnim.setDuration(duration);
        transXAnim.start();
    }
    
    // 加载进入View的UI切换效果，viewId为进入的页面，currentViewId为退出的页面
    public static Animation loadLoginEntryAnimation(int viewId, int currentViewId) {
        // 协议页面
        if (viewId == ANIMATION_LOGIN_AGREEMENT) {
            // The agreement and forgot-password pages both slide in right to left, whatever page
            // they replace.
            return AnimationUtils
                    .loadAnimation(
                            ANMSession.getApplicationContext(),
                            UIHelper.animID("anm_anim_login_show_right2left"));
        }
        // 忘记密码
        else if (viewId == ANIMATION_LOGIN_FORGET_PASSWORD) {
            return AnimationUtils
                    .loadAnimation(
                            ANMSession.getApplicationContext(),
                            UIHelper.animID("anm_anim_login_show_right2left"));
        }
        // 手机登录
        else if (viewId == ANIMATION_LOGIN_PHONE) {
            return AnimationUtils
                    .loadAnimation(
                            ANMSession.getApplicationContext(),
                            UIHelper.animID("anm_anim_login_show_left2right"));
        }
        // 快速登录
        else if (viewId == ANIMATION_LOGIN_QUICK) {
            // Quick login chooses by the page it replaces: from USER it slides left to right, and
            // from PHONE top to bottom. From any other page no branch returns, control drops to
            // the USER check below, which fails, and null is returned.
            if (currentViewId == ANIMATION_LOGIN_USER) {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_show_left2right"));
            } else if (currentViewId == ANIMATION_LOGIN_PHONE) {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_show_top2bottom"));
            }
        }
        // 登录界面
        if (viewId == ANIMATION_LOGIN_USER) {
            // The login page slides in left to right only when coming back from forgot password.
            // From every other page, agreement included, it slides in right to left.
            if (currentViewId == ANIMATION_LOGIN_FORGET_PASSWORD) {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_show_left2right"));
            } else {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_show_right2left"));
                
            }
        }
        // Reached for ONE_KEY, unknown IDs and unmatched quick-login cases, so callers must check
        // for null.
        return null;
    }
    
    // 加载退出View的UI切换效果，viewId为退出的页面，currentViewId为进入的页面
    public static Animation loadLoginOutAnimation(int viewId, int currentViewId) {
        // 协议页面
        if (viewId == ANIMATION_LOGIN_AGREEMENT) {
            return AnimationUtils
                    .loadAnimation(
                            ANMSession.getApplicationContext(),
                            UIHelper.animID("anm_anim_login_hide_left2right"));
        }
        // 忘记密码
        else if (viewId == ANIMATION_LOGIN_FORGET_PASSWORD) {
            return AnimationUtils
                    .loadAnimation(
                            ANMSession.getApplicationContext(),
                            UIHelper.animID("anm_anim_login_hide_left2right"));
        }
        // 手机登录
        else if (viewId == ANIMATION_LOGIN_PHONE) {
            // Leaving phone login for quick login drops out top to bottom, pairing with quick
            // login's top-to-bottom entry from phone. Leaving for any other page slides it out
            // right to left.
            if (currentViewId == ANIMATION_LOGIN_QUICK) {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_hide_top2bottom"));
            } else {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_hide_right2left"));
            }
        }
        // 快速登录
        else if (viewId == ANIMATION_LOGIN_QUICK) {
            return AnimationUtils
                    .loadAnimation(
                            ANMSession.getApplicationContext(),
                            UIHelper.animID("anm_anim_login_hide_right2left"));
        }
        // 登录界面
        else if (viewId == ANIMATION_LOGIN_USER) {
            // 忘记密码
            if (currentViewId == ANIMATION_LOGIN_FORGET_PASSWORD) {
                // Leaving the login page for forgot password slides right to left, the same
                // direction forgot password enters. Any other destination slides it out left to
                // right.
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_hide_right2left"));
            } else {
                return AnimationUtils
                        .loadAnimation(
                                ANMSession.getApplicationContext(),
                                UIHelper.animID("anm_anim_login_hide_left2right"));
            }
            
        }
        // Only ONE_KEY and unknown IDs reach this point, since every other page has an exit
        // animation on all of its branches.
        return null;
    }

    
}
