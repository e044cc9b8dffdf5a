/*
 * Shows one shared confirmation popup at a time over the main activity's content view, with a
 * title, a message, an OK button and a cancel button. The static field holds the current popup.
 * show fills it, and dismiss, the dismiss listener or a failed show clears it. dismiss closes the
 * popup directly on the main thread and otherwise posts the close to the main handler.
 */
package calsavan.sdk.common.ui;

import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.helper.UIHelper;

/**
 * 公用的确认提示框
 */
public class ConfirmDialog {
    /**
     * A non-null field means one dialog is already showing. show() then does nothing until the
     * dialog is closed.
     */
    private static PopupWindow mPopWindow;

    /**
     * A null or empty title or message falls back to a default text. The OK button gets only
     * positiveListener, so the popup stays open unless that listener calls dismiss.
     */
    public static void show(String title, String msg, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        if (ANMSession.getMainActivity() == null) return;
        if (mPopWindow != null) return;
        try {
            View dialog = LayoutInflater.from(ANMSession.getMainActivity()).inflate(UIHelper.layoutID("calsavan_confirm_dialog"), null);
            mPopWindow = new PopupWindow(dialog, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // The back key or a tap outside closes it without dismiss(): the field is cleared here
            // too, unless a later show() has already put a new dialog in it.
            final PopupWindow shown = mPopWindow;
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The identity check keeps a newer popup in the field when an older one
                    // finishes closing after dismiss has already cleared it and show has run
                    // again.
                    if (mPopWindow == shown) mPopWindow = null;
                }
            });
            final View rootview = ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            mPopWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));
            // The popup is shown before its texts and listeners are set. These are set on the
            // inflated views afterwards.
            mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

            ((TextView) dialog.findViewById(UIHelper.ID("calsavan_confirm_title"))).setText(title == null || title.isEmpty() ? "提示" : title);
            ((TextView) dialog.findViewById(UIHelper.ID("calsavan_confirm_message"))).setText(msg != null && !msg.isEmpty() ? msg : "确认删除该条记录？");
            dialog.findViewById(UIHelper.ID("calsavan_confirm_btn_ok")).setOnClickListener(positiveListener);
            // With no negative listener, cancel simply closes the popup.
            if (negativeListener == null) {
                dialog.findViewById(UIHelper.ID("calsavan_confirm_btn_cancel")).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmDialog.dismiss();
                            }
                        }
                );
            } else {
                dialog.findViewById(UIHelper.ID("calsavan_confirm_btn_cancel")).setOnClickListener(negativeListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Clears the field after a failure, so a later show is not blocked by a half-built
            // popup.
            dismiss();
        }
    }

    public static void dismiss() {
        if (mPopWindow != null) {
            // PopupWindow must be dismissed on the UI thread. Other threads hand the close to
            // closePopWin.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                mPopWindow.dismiss();
            } else {
                closePopWin();
            }
            // The field is cleared at once even when the close is only posted, so show may create
            // a new popup before the old one has closed.
            mPopWindow = null;
        }
    }

    private static void closePopWin() {
        // 先取出当前弹窗，避免在主线程执行前字段已被置空
        final PopupWindow popWindow = mPopWindow;
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures inside the posted close are printed and swallowed, because nothing
                    // waits on this runnable.
                    popWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
