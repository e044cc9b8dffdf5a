/*
 * Shows a single global loading popup over the main activity unless ANMSDK.disableLoading is set.
 * The user can close it by tapping it five times within three seconds. The static field holds the
 * current popup, and dismiss asks BPopWindow to close it and then clears the field.
 */
package calsavan.sdk.common.ui;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.UIHelper;

/**
 * 全局Loading组件
 */
public class Loading {

    private static BPopWindow mPopWindow;

    public static void show() {
        if (ANMSession.getMainActivity() == null) return;
        // Repeated show calls are not counted, so one dismiss closes the popup for every caller.
        if (mPopWindow != null) return;
        if(ANMSDK.disableLoading)return;
        try {
            View view = LayoutInflater.from(ANMSession.getMainActivity()).inflate(UIHelper.layoutID("calsavan_loading_view"), null);
            mPopWindow = new BPopWindow(ANMSession.getMainActivity(), view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true,false);
            final View rootview = ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 100);
            view.setOnClickListener(new View.OnClickListener() {
                // Holds the times of the last five taps, oldest first. It starts as zeros.
                long[] mHits = new long[COUNTS];

                @Override
                public void onClick(View v) {
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);//记录每次点击的时间
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // With taps at 10000, 10500, 11000, 11500 and 12000 ms, the oldest (10000) is
                    // at least 12000 - 3000 = 9000, so the popup closes. If the first tap were at
                    // 8500, it would stay open.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                        dismiss();
                        BLog.e("已经连续点击了5次");
                    }
                }

                static final int COUNTS = 5;//点击次数
                static final long DURATION = 3 * 1000;//规定有效时间
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        if (mPopWindow != null) {
            mPopWindow.closePopWin();
            mPopWindow = null;
        }
    }
}
