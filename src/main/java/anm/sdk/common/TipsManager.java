/*
 * Shows the SDK's own popups over the game activity: a one-time privacy agreement, a brief
 * "logging in" tip with a switch-account link, an exit confirmation, a forced-update dialog that
 * downloads and installs an APK, a reusable message banner, an image splash, and a web page for
 * real-name checks. Most entry points post their view work to the main thread through ANMSession's
 * handler or mHandler, and report back through ANMListener or ExitGameListener. The singleton's
 * fields block repeat presses (isShowSwitchAccount, isDownloading), cache the message window, and
 * link the real-name window to realNameFinish and realNameSkip. Those two must only be called
 * after showRealNameWindow has stored mRealNameListener.
 */
package anm.sdk.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import anm.sdk.common.helper.ApkHelper;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.DownloadHelper;
import anm.sdk.common.helper.SPHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.http.UrlContants;
import anm.sdk.common.ui.BPopWindow;
import anm.sdk.common.web.WebHelper;
import anm.sdk.login.ExitGameListener;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * sdk aouth need ui
 */
public class TipsManager {
    /**
     * Created lazily without locking, so getInstance should only be called from one thread to get
     * a single instance.
     */
    private static TipsManager instance = null;
    /**
     * Inflated once by showMessageWindow and reused with mMessagePopWindow; later messages only
     * replace the text.
     */
    private View mMessageWin;
    private BPopWindow mRealnamePopwin;
    /**
     * True while the login tip is on screen; a second showSwitchAccoutTips call in that time
     * returns without calling its callback.
     */
    boolean isShowSwitchAccount;
    /**
     * Set by the first update-button press and cleared only on download status 1 or 2; presses in
     * between are ignored.
     */
    boolean isDownloading;

    private BPopWindow mMessagePopWindow = null;
    private BPopWindow mXiaomiAgreementPopWindow = null;
    /**
     * Only the most recent listener is kept; realNameFinish, realNameSkip and the failed check all
     * report to it.
     */
    private ANMListener mRealNameListener;
    private Handler mHandler;

    private TipsManager() {
        // Bound to the main looper, so posted runnables touch views on the UI thread whatever
        // thread the caller is on.
        mHandler = new Handler(Looper.getMainLooper());
        mRealnamePopwin = null;
        mMessageWin = null;
        isShowSwitchAccount = false;
        isDownloading = false;
    }

    public static TipsManager getInstance() {
        if (instance == null) {
            instance = new TipsManager();
        }
        return instance;
    }

    /**
     * Calls back with "0" at once if "hasShowPrivacy" is stored as "1" or if the class
     * aannmm.channel.ANM3rdChannel loads; otherwise it shows the agreement page. Accepting also
     * ends with "0", and cancelling ends the process, so the listener never gets any other code.
     */
    public void showPrivacy(final ANMListener anmListener) {
        String status = SPHelper.loadCustom("hasShowPrivacy");
        if (status.equals("1")) {
            anmListener.onFinish(new HashMap(), "0");
            return;
        }

        try {
            // Any exception from the lookup falls through to the dialog, not only
            // ClassNotFoundException.
            Class.forName("aannmm.channel.ANM3rdChannel");
            anmListener.onFinish(new HashMap(), "0");
            return;
        } catch (Exception e) {
            // no third-party channel present, so the privacy agreement is shown below
        }

        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(ANMSession.getMainActivity());
                final View view = inflater.inflate(UIHelper.layoutID("anm_agreement_view"), null);
                final BPopWindow popWindow = new BPopWindow(ANMSession.getMainActivity(), view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
                View rootView = ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                popWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));
                popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

                WebView webView = view.findViewById(UIHelper.ID("bg_webview"));
                WebHelper.setUpWebConfig(webView);
                webView.loadUrl(UrlContants.BG_URL_PRIVACY);
                view.findViewById(UIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is saved before the callback, so every later call skips the
                        // dialog.
                        SPHelper.saveCustom("hasShowPrivacy", "1");
                        popWindow.closePopWin();
                        anmListener.onFinish(new HashMap(), "0");
                    }
                });
                view.findViewById(UIHelper.ID("bg_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining ends the app outright rather than reporting an error code to
                        // the listener.
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                });

            }
        });
    }

    /**
     * Builds views directly, so it must run on a looper thread with the main activity available.
     * After 1.5 s the tip closes and callback gets nulls so login goes on; tapping the
     * switch-account link instead starts LoginManager.switchAccount, and callback is not called on
     * that path.
     */
    public void showSwitchAccoutTips(final ANMListener callback) {
        try {
            final Activity activity = ANMSession.getMainActivity();
            if (isShowSwitchAccount) {
                return;
            }
            isShowSwitchAccount = true;
            LayoutInflater inflater = LayoutInflater.from(activity);
            final View view = inflater.inflate(UIHelper.layoutID("anm_login_tip_top_view"), null);
            final BPopWindow popWindow = new BPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            popWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_toptips_anim_style"));
            popWindow.showAtLocation(rootview, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);

            TextView textView = view.findViewById(UIHelper.ID("anm_login_tip_logging_in"));
            textView.setText("登录中...");


            // onTick does nothing; only onFinish, 1500 ms after start, has an effect.
            final CountDownTimer countDownTimer = new CountDownTimer(1500, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    popWindow.closePopWin();
                    isShowSwitchAccount = false;
                    callback.onFinish(null, null);
                }
            };
            countDownTimer.start();

            view.findViewById(UIHelper.ID("anm_login_tv_sw_account")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.closePopWin();
                    isShowSwitchAccount = false;
                    // The timer is cancelled so onFinish cannot later call callback once the
                    // account switch has started.
                    countDownTimer.cancel();
                    LoginManager.getInstance().switchAccount();
                }
            });

        } catch (Exception e) {
            BLog.e(e.toString());
            // The tip could not show: the login goes on without it.
            isShowSwitchAccount = false;
            callback.onFinish(null, null);
        }
    }

    /**
     * Posts a centred confirm dialog to the main thread. Positive closes it and calls
     * listener.exit(null); negative only closes it. If building the dialog throws, the error is
     * printed and the listener is never called.
     */
    public void exitGame(final Activity activity, final ExitGameListener listener) {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    final View view = inflater.inflate(UIHelper.layoutID("anm_exit_normal_view"), null);
                    final BPopWindow popWindow = new BPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                    view.findViewById(UIHelper.ID("bg_btn_positive")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popWindow.closePopWin();
                            listener.exit(null);
                        }
                    });

                    view.findViewById(UIHelper.ID("bg_btn_negative")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popWindow.closePopWin();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //    anm_strong_update_view
    public void showStrongUpdate(final Activity activity, final String packUrl, String content) {
        // Builds views directly, so call it on the UI thread. The first press of the button starts
        // DownloadHelper on packUrl; its callbacks fill the progress bar and label and then turn
        // the button into an install button.
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(UIHelper.layoutID("anm_strong_update_view"), null);
        final BPopWindow popWindow = new BPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, true);

        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        TextView contentTv = view.findViewById(UIHelper.ID("bg_content"));
        contentTv.setText(content);
        final ProgressBar progressBar = view.findViewById(UIHelper.ID("bg_progress"));
        final TextView progressBarDes = view.findViewById(UIHelper.ID("bg_progress_des"));

        final Button btnOk = view.findViewById(UIHelper.ID("bg_btn_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isDownloading lives on the singleton, so it also blocks buttons in other update
                // dialogs while a download runs.
                if (isDownloading == true) return;
                isDownloading = true;
                new DownloadHelper(ANMSession.getMainActivity(), packUrl, new DownloadHelper.DownloadListener() {
                    @Override
                    public void onProgress(int currentLenth, int toalLent) {
                        // Float division keeps the fraction: 2,500,000 of 10,000,000 bytes gives
                        // 0.25 * 100 = 25, shown as "25%".
                        int progress = (int) (currentLenth / (toalLent * 1.0f) * 100);
                        String progressStr = "" + progress + "%";
                        // The animated setProgress(int, boolean) exists from API 24; the strict
                        // check sends API 24 itself to the plain call.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                            progressBar.setProgress(progress, true);
                        } else {
                            progressBar.setProgress(progress);
                        }

                        DecimalFormat df = new DecimalFormat("0.0");
                        // Sizes are shown in decimal megabytes with one decimal place: 2,500,000
                        // bytes becomes "2.5mb".
                        String cStr = df.format(currentLenth / 1000000f) + "mb";
                        String tStr = df.format(toalLent / 1000000f) + "mb";

                        progressBarDes.setText("下载中：" + progressStr + " " + cStr + "/" + tStr);
                        btnOk.setBackgroundColor(Color.GRAY);
                    }

                    @Override
                    public void onFinish(String content, int status) {
                        // Status 1 means content is the downloaded file path; status 2 allows a
                        // retry; statuses 3 and 4 only put content in the label.
                        if (status == 1) {
                            final String filePath = content;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                progressBar.setProgress(progressBar.getMax(), true);
                            } else {
                                progressBar.setProgress(progressBar.getMax());
                            }

                            progressBarDes.setText("下载结束");
                            btnOk.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                            isDownloading = false;
                            // Installs at once, and also rebinds the button, so later presses run
                            // the install again instead of a new download.
                            ApkHelper.installAPK(filePath);
                            btnOk.setText("立即安装");
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ApkHelper.installAPK(filePath);
                                }
                            });
                        }
                        if (status == 2) {
                            // The button keeps its download handler, so clearing the flag lets the
                            // next press start a new download.
                            isDownloading = false;
                            btnOk.setText("重试");
                        }
                        if (status == 3) {
                            progressBarDes.setText(content);
                        }
                        if (status == 4) {
                            progressBarDes.setText(content);
                        }

                    }
                });
            }
        });
    }

    /**
     * The first call inflates and caches the window at 95% of the screen width, e.g. 1026 px on a
     * 1080-wide screen. Later calls reuse it even when a different activity is passed, and only
     * re-show it and set the text. The top offset is 20% of the height in landscape and 15% in
     * portrait: 216 px for 1080 high, 288 px for 1920 high.
     */
    public void showMessageWindow(final Activity activity, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int screenH = DeviceHelper.deviceHeight(activity);
                int screenW = DeviceHelper.deviceWidth(activity);
                if (mMessagePopWindow == null) {
                    mMessageWin = LayoutInflater.from(activity).inflate(UIHelper.layoutID("anm_message_view"), null);
                    mMessagePopWindow = new BPopWindow(activity, mMessageWin, (int) (screenW * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, false, false);
                    View closeView = mMessageWin.findViewById(UIHelper.ID("bg_btn_close"));
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMessagePopWindow.closePopWin();
                        }
                    });
                    // a touch within 130px of the right edge also closes the window
                    mMessageWin.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (v.getWidth() - event.getX() < 130) {
                                    mMessagePopWindow.closePopWin();
                                }
                            }
                            // Returning true consumes every touch, so taps elsewhere on the banner
                            // neither close it nor reach views below it.
                            return true;
                        }
                    });
                }
                View rootview = activity.getWindow().getDecorView();
                if (screenW > screenH) {
                    mMessagePopWindow.showAtLocation(rootview, Gravity.TOP, 0, (int) (DeviceHelper.deviceHeight(activity) * 0.2));
                } else {
                    mMessagePopWindow.showAtLocation(rootview, Gravity.TOP, 0, (int) (DeviceHelper.deviceHeight(activity) * 0.15));
                }
                TextView textView = mMessageWin.findViewById(UIHelper.ID("bg_tv_message"));
                // The empty-string prefix makes a null message show as the text "null".
                textView.setText("" + message);

            }
        });

    }

    /**
     * Runs only when the channel parameter TX_SPLASH_DURATION is non-empty, and uses it as a delay
     * in milliseconds. It tries itx_splash.jpg and then itx_splash.png from assets, and shows
     * nothing if neither loads. The view is added to the decor view over all content and removed
     * after the delay. A non-numeric duration throws NumberFormatException, which is caught and
     * logged below.
     */
    public void showSplash(final Activity activity) {
        String duration = CHParams.getParams("TX_SPLASH_DURATION");
        if (duration != null && duration.length() > 0) {
            try {
                LayoutInflater inflater = LayoutInflater.from(activity);
                final View view = inflater.inflate(UIHelper.layoutID("anm_splash_view"), null);
                ImageView imageView = view.findViewById(UIHelper.ID("bg_imageview"));
                Bitmap bitmap = ApkHelper.getImageFromAssetsFile(activity, "itx_splash.jpg");
                if (bitmap == null) {
                    bitmap = ApkHelper.getImageFromAssetsFile(activity, "itx_splash.png");
                }
                if (bitmap != null) {
                    imageView.setBackground(new BitmapDrawable(bitmap));
                    final ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
                    contentView.addView(view);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            contentView.removeView(view);
                        }
                    }, Long.valueOf(duration));
                }
            } catch (Exception e) {
                BLog.e("显示闪屏时异常！！！");
                e.printStackTrace();
            }
        }
    }

    //    anm_real_name_view
    public void showRealNameWindow(ANMListener realNameListener) {
        // No extra info, not closable (sent as canClose=2), and the server check runs first.
        showRealNameWindow("", false, true, realNameListener);
    }

    /**
     * The listener is stored first, so both the failed check and later realNameFinish or
     * realNameSkip reach it. With needCheckRealName, only a SUCCESS code from checkNeedRealName
     * opens the window; any other code is passed straight to the listener with its map.
     */
    public void showRealNameWindow(final String info, final boolean canClose, boolean needCheckRealName, ANMListener realNameListener) {
        mRealNameListener = realNameListener;
        if (needCheckRealName) {
            LoginAction.checkNeedRealName(new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> map, String errorCode) {
                    if (errorCode.equals(ErrorCode.SUCCESS)) {
                        peformRealWindow(info, canClose);
                    } else {
                        mRealNameListener.onFinish(map, errorCode);
                    }
                }
            });
        } else {
            peformRealWindow(info, canClose);
        }
    }

    /**
     * Loads the bundled realname.html with canClose as "1" or "2" and adds info URI-encoded when
     * it is non-empty: info "a b" with canClose true gives realname.html?canClose=1&info=a%20b.
     */
    private void peformRealWindow(final String info, final boolean canClose) {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(ANMSession.getMainActivity());
                final View view = inflater.inflate(UIHelper.layoutID("anm_real_name_view"), null);
                // Kept in a field so realNameFinish and realNameSkip can close it later.
                mRealnamePopwin = new BPopWindow(ANMSession.getMainActivity(), view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
                View rootView = ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                mRealnamePopwin.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));
                mRealnamePopwin.showAtLocation(rootView, Gravity.CENTER, 0, 0);

                WebView webView = view.findViewById(UIHelper.ID("webview"));
                WebHelper.setUpWebConfig(webView);

                String url = "file:///android_asset/anm/realname.html?canClose=" + (canClose ? "1" : "2");
                if (!TextUtils.isEmpty(info)) {
                    url = url + "&info=" + Uri.encode(info);
                }
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Shows a toast, closes the window if it is still showing, and reports SUCCESS to the stored
     * listener; showRealNameWindow must have set that listener first.
     */
    public void realNameFinish() {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BLog.toast("实名认证成功！");
                if (mRealnamePopwin != null && mRealnamePopwin.isShowing()) {
                    mRealnamePopwin.closePopWin();
                }
                mRealNameListener.onFinish(new HashMap(), ErrorCode.SUCCESS);
            }
        });
    }

    /**
     * Same as realNameFinish but without the toast; a skip also reports SUCCESS, so the listener
     * cannot tell the two apart.
     */
    public void realNameSkip() {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mRealnamePopwin != null && mRealnamePopwin.isShowing()) {
                    mRealnamePopwin.closePopWin();
                }
                mRealNameListener.onFinish(new HashMap(), ErrorCode.SUCCESS);
            }
        });
    }


}
