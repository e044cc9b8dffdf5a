/*
 * A PopupWindow whose own closing on the back key or an outside touch can be switched off for
 * good. dismiss obeys only when the window was built outsideTouchable, while closePopWin always
 * closes it. closePopWin can be called from any thread, because it first re-posts itself to the
 * main looper.
 */
package calsavan.sdk.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import calsavan.sdk.common.BLog;

/**
 * The SDK's popup. focusable: it takes the keyboard and the back key (the login and pay forms
 * need it). outsideTouchable: a touch outside it or the back key closes it; without it (and with
 * the five-argument constructor) it closes only through closePopWin, so a window such as the
 * login popup stays until the SDK itself closes it.
 */
public class BPopWindow extends PopupWindow {
    private final Activity mActivity;
    /**
     * Copied from outsideTouchable; it alone decides whether dismiss does anything.
     */
    private final boolean mCancelable;

    public BPopWindow(Activity activity, View contentView, int width, int height, boolean focusable) {
        // The five-argument form passes false, so such a window ignores dismiss and closes only
        // through closePopWin.
        this(activity, contentView, width, height, focusable, false);
    }

    public BPopWindow(Activity activity, View contentView, int width, int height, boolean focusable, boolean outsideTouchable) {
        super(contentView, width, height, focusable);
        mActivity = activity;
        mCancelable = outsideTouchable;
        setTouchable(true);
        setOutsideTouchable(outsideTouchable);
        // A background lets the window see touches outside it on every API level.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * PopupWindow calls this itself on the back key and on a touch outside; only a window built
     * outsideTouchable obeys them.
     */
    @Override
    public void dismiss() {
        // Any caller of dismiss is ignored when mCancelable is false, not only PopupWindow's own
        // back-key and outside-touch handling.
        if (mCancelable) {
            super.dismiss();
        }
    }

    /**
     * Closes the window whatever its flags, on the main thread.
     */
    public void closePopWin() {
        // Off the main thread the call is re-posted and returns at once, so the window may still
        // be showing when closePopWin returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    closePopWin();
                }
            });
            return;
        }
        try {
            // The isShowing check makes a second close a no-op, and super.dismiss skips the
            // mCancelable check above.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            // The activity may already be gone, and its window with it.
            BLog.e("关闭弹窗异常：" + e + (mActivity != null && mActivity.isFinishing() ? " (activity finishing)" : ""));
        }
    }
}
