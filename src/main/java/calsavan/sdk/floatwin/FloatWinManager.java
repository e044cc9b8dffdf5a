/*
 * Keeps one lazily created instance that owns at most one floating button and one user-center
 * popup. createFloatWin attaches the button to an activity's decor view, or re-shows the existing
 * one, and routes its taps to showUserCenter. showUserCenter builds the popup once, with a WebView
 * loading a bundled page, and reuses it afterwards. hideFloatWin detaches the button and closes
 * the popup. The constructor starts a 20 ms repeating Timer that keeps the button drawn above
 * sibling views.
 */
package calsavan.sdk.floatwin;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.BPopWindow;
import calsavan.sdk.common.web.WebHelper;
import calsavan.union.common.BSession;

public class FloatWinManager {
    private static FloatWinManager instance = null;
    /**
     * Null whenever no button is attached. hideFloatWin resets it, so the next createFloatWin
     * builds a fresh view for the given activity.
     */
    private FloatView mFloatWin;
    BPopWindow mPopWindow;

    private FloatWinManager() {
        timerTask();
    }

    public static FloatWinManager getInstance() {
        if (instance == null) {
            instance = new FloatWinManager();
        }
        return instance;
    }



    /**
     * When a button already exists, it is only made visible again and stays in the decor it was
     * first added to; the activity argument is then unused.
     */
    public void createFloatWin(Activity activity) {
        if (mFloatWin != null) {
            mFloatWin.setVisibility(View.VISIBLE);
            return;
        }
        mFloatWin = new FloatView(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(mFloatWin);
        mFloatWin.setFloatClickListener(new FloatView.FloatClickListener() {
            @Override
            public void click() {
                showUserCenter();
            }
        });
    }

    public void showUserCenter() {
        if (mPopWindow == null) {
            // The popup content is a square bottom-aligned panel whose side is the device width in
            // portrait and the device height in landscape; a 1920x1080 landscape screen gives a
            // 1080x1080 panel.
            int maxWidth = DeviceHelper.deviceWidth(BSession.getMainActivity());
            if (!DeviceHelper.isPortrait(BSession.getMainActivity())) {
                maxWidth = DeviceHelper.deviceHeight(BSession.getMainActivity());
            }
            LayoutInflater inflater = LayoutInflater.from(BSession.getMainActivity());
            View mContentView =
                    inflater.inflate(UIHelper.layoutID("calsavan_float_expend"), null);
            View content = mContentView.findViewById(UIHelper.ID("web_content"));
            WebView webView = (WebView) mContentView.findViewById(UIHelper.ID("bg_webview"));


            WebHelper.setUpWebConfig(webView);
            webView.loadUrl("file:///android_asset/calsavan/home.html");

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(maxWidth , (int) (maxWidth * 1f));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            content.setLayoutParams(layoutParams);


            mPopWindow = new BPopWindow(BSession.getMainActivity(), mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_user_center_anim_style"));

            // A tap on the content view background closes the popup.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopWindow.closePopWin();
                }
            });
        }
        // Shown on every call, anchored bottom-left in the activity's content view, whether the
        // popup was just built or reused.
        mPopWindow.showAtLocation((View) BSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id
                .content), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

    }

    public void hideUserCenter() {
        if (mPopWindow != null) {
            mPopWindow.closePopWin();
        }
    }

    /**
     * Runs its tasks on a background thread. The shown code never cancels it, so the
     * bring-to-front task repeats for the life of the instance.
     */
    Timer timer = new Timer();

    /**
     * The popup is closed but kept for reuse, while the button is detached and forgotten.
     */
    public void hideFloatWin() {
        if (mFloatWin != null) {
            ViewGroup parent = (ViewGroup) mFloatWin.getParent();
            parent.removeView(mFloatWin);
            mFloatWin = null;
        }
        if (mPopWindow != null) {
            mPopWindow.closePopWin();
        }
    }

    private void timerTask() {
        updateFloatPosition();
    }


    /**
     * Every 20 ms the timer thread checks the button and posts bringToFront to the main handler.
     * The posted runnable checks for null again because hideFloatWin may clear the field between
     * the check and the run.
     */
    private void updateFloatPosition() {
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                if (mFloatWin != null && mFloatWin.isShown()) {
                    ANMSession.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFloatWin != null) {
                                mFloatWin.bringToFront();
                            }
                        }
                    });
                }
            }
        };
        timer.schedule(tt, 0, 20);
    }
}
