/*
 * View animation helpers for the SDK's login screens. They provide a fade that hides the view when
 * it ends and a horizontal slide toward the centre. Two selectors choose a show or hide animation
 * resource from the pair of sub-screen indices being switched between. Resources are resolved by
 * name through UIHelper.animID and loaded with the Application from ANMSession, so appInit must
 * have run first. Pairs with no matching case return null.
 */
package calsavan.sdk.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import calsavan.sdk.common.helper.UIHelper;

/***
 * 视图动画工具类
 */
public class BAnimationUtils {
    /**
     * 渐变
     * @param view 执行渐变动画的视图
     * @param duration 动画时间
     */
    public static void fadeOut(final View view, int duration) {
        // GONE is applied only in onAnimationEnd, so the view keeps its layout space while it
        // fades. setListener replaces any listener previously set on this view's animator.
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 平移
     * @param view 执行平移的动画视图
     * @param duration 动画时间
     */
    public static void translation(View view, int duration) {
        // The end offset moves the view to where it would sit horizontally centred in the root
        // view. Example: root width 1080, view width 200 and x 100 give (1080 - 200) / 2 - 100 =
        // 340. The widths are ints, so the halving truncates. The animation always starts from
        // translationX 0.
        ObjectAnimator transXAnim = ObjectAnimator.ofFloat(
                view, "translationX",
                0,
                (view.getRootView().getWidth() - view.getWidth()) / 2 - view.getX());
        transXAnim.setDuration(duration);
        transXAnim.start();
    }

    /**
     * Screen indices shared by both selectors, which compare them by value, so callers must pass
     * these same numbers.
     */
    public static int ANIMATION_LOGIN_AGREEMENT = 0;
    public static int ANIMATION_LOGIN_FORGET_PASSWORD = 1;
    public static int ANIMATION_LOGIN_PHONE = 2;
    public static int ANIMATION_LOGIN_USER = 3;
    public static int ANIMATION_LOGIN_QUICK = 4;
    public static int ANIMATION_LOGIN_ONE_KEY = 5;


    /***
     * 加载登录界面的子界面显示时的动画
     */
    public static Animation loadLoginEntryAnimation(int entryIndex, int lastIndex) {
        // The entering screen picks the animation; for the quick and user screens the screen being
        // left also matters. Example: entering quick (4) from phone (2) slides top to bottom, from
        // user (3) left to right, and from any other screen it falls through to null. One-key (5)
        // has no case at all.
        if (entryIndex == ANIMATION_LOGIN_AGREEMENT) {
            //加入从右到左的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_right2left"));

        } else if (entryIndex == ANIMATION_LOGIN_FORGET_PASSWORD) {

            //加入从右到左的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_right2left"));

        } else if (entryIndex == ANIMATION_LOGIN_PHONE) {
            //加入从左到右的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_left2right"));

        } else if (entryIndex == ANIMATION_LOGIN_QUICK) {
            if (lastIndex == ANIMATION_LOGIN_USER) {
                //加入从左到右的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_left2right"));

            } else if (lastIndex == ANIMATION_LOGIN_PHONE) {
                //加入从上到下的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_top2bottom"));

            }

        } else if (entryIndex == ANIMATION_LOGIN_USER) {

            if (lastIndex == ANIMATION_LOGIN_FORGET_PASSWORD) {

                //加入从左到右的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_left2right"));

            } else {
                //加入从右到左的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_show_right2left"));

            }
        }
        // Reached for one-key, for unknown indices and for quick entered from anything other than
        // user or phone, so callers must handle null.
        return null;
    }
    /***
     * 加载登录界面的子界面隐藏动画
     */
    public static Animation loadLoginOutAnimation(int lastIndex, int entryIndex) {
        // Mirrors the entry selector, keyed by the screen being left. Agreement and
        // forget-password hide left to right, and quick hides right to left. Phone hides top to
        // bottom only when quick is entered, and user hides right to left only when
        // forget-password is entered.
        if (lastIndex == ANIMATION_LOGIN_AGREEMENT) {

            //加入从左到右的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_left2right"));

        } else if (lastIndex == ANIMATION_LOGIN_FORGET_PASSWORD) {

            //加入从左到右的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_left2right"));

        } else if (lastIndex == ANIMATION_LOGIN_PHONE) {

            if (entryIndex == ANIMATION_LOGIN_QUICK) {
                //加入从上到下的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_top2bottom"));
            }

            //加入从右到左的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_right2left"));

        } else if (lastIndex == ANIMATION_LOGIN_QUICK) {

            //加入从右到左的动画
            return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_right2left"));

        } else if (lastIndex == ANIMATION_LOGIN_USER) {

            if (entryIndex == ANIMATION_LOGIN_FORGET_PASSWORD) {

                //加入从右到左的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_right2left"));

            } else {
                //加入从左到右的动画
                return AnimationUtils.loadAnimation(ANMSession.getApplicationContext(), UIHelper.animID("calsavan_anim_login_hide_left2right"));

            }
        }
        // Reached only for the one-key index or values outside the constants.
        return null;
    }
}
