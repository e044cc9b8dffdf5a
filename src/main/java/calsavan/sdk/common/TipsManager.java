/*
 * Shows the SDK's popups over the game screen. These are a short logging-in banner that lets the
 * player switch account, an exit confirmation and a forced-update dialog that downloads and
 * installs an APK. There are also a reusable message banner, a splash image from assets and a
 * real-name web page. One lazily created instance keeps state between calls. Two flags stop a
 * second banner or a second download while one is active, and popup references let later calls
 * close or reuse a window. The real-name flow stores the caller's listener, and realNameFinish or
 * realNameSkip later completes it.
 */
package calsavan.sdk.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import calsavan.sdk.common.helper.ApkHelper;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.DownloadHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.BPopWindow;
import calsavan.sdk.common.web.WebHelper;
import calsavan.sdk.login.ExitGameListener;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginManager;

public class TipsManager {
    private static TipsManager instance=null;
    private TipsManager(){}

    public static TipsManager getInstance ()
    {
        if(instance==null) instance=new TipsManager();
        return  instance;
    }

    private BPopWindow mRealnamePopwin=null;
    private BPopWindow mMessagePopWindow=null;
    private BPopWindow mXiaomiAgreementPopWindow=null;
    private View mMessageWin=null;
    /**
     * Bound to the main looper, so showMessageWindow can be called from any thread and still
     * builds its views on the UI thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());

    /**
     * Shows a banner 100 px below the top for 1.5 s. If it is left alone, the timer closes it and
     * calls callback.onFinish(null, null) so login goes on. Tapping switch cancels the timer, so
     * the callback is never called and LoginManager.switchAccount takes over. A second call while
     * the banner is up returns at once and never calls its own callback.
     */
    public void showSwitchAccoutTips(ANMListener callback){
        try {
            final Activity activity= ANMSession.getMainActivity();
            if(isShowSwitchAccount) return;
            isShowSwitchAccount = true;
            View view = LayoutInflater.from(activity).inflate(UIHelper.layoutID("calsavan_login_tip_top_view"), null);
            BPopWindow popWindow = new BPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true);
            View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            popWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_toptips_anim_style"));
            popWindow.showAtLocation(rootview, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
            TextView loggingTv=view.findViewById(UIHelper.ID("calsavan_login_tip_logging_in"));
            loggingTv.setText("登录中...");
            // With a 1500 ms total and a 1000 ms interval, onFinish fires once at 1.5 s; onTick
            // does nothing.
            final CountDownTimer countDownTimer=new CountDownTimer(1500,1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    popWindow.closePopWin();
                    isShowSwitchAccount = false;
                    callback.onFinish(null,null);
                }

            };
            countDownTimer.start();
            view.findViewById(UIHelper.ID("calsavan_login_tv_sw_account")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.closePopWin();
                    isShowSwitchAccount=false;
                    countDownTimer.cancel();
                    LoginManager.getInstance().switchAccount();
                }
            });
        }
        catch (Exception e){
            BLog.e(e.toString());
            // 提示没有显示，登录照常继续
            isShowSwitchAccount = false;
            callback.onFinish(null,null);
        }
    }

    /**
     * Builds the dialog on the main thread through ANMSession's handler. Positive closes it and
     * calls listener.exit(null). Negative only closes it, so the listener hears nothing when the
     * player stays. If building fails, the error is printed, no dialog appears and the listener is
     * not called.
     */
    public void exitGame(final Activity activity, final ExitGameListener listener){
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(activity).inflate(UIHelper.layoutID("calsavan_exit_normal_view"), null);
                    final BPopWindow popWindow = new BPopWindow(activity, view,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            true);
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
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Set while the switch-account banner is up; cleared on timeout, on a switch tap, or when
     * showing fails.
     */
    boolean isShowSwitchAccount=false;
    /**
     * Set when an update download starts and cleared only on status 1 or 2, so after status 3 or 4
     * further taps are ignored.
     */
    boolean isDownloading=false;

    /**
     * Works on views directly without posting to a handler, unlike exitGame, so it has to be
     * called on the main thread.
     */
    public void showStrongUpdate (final Activity activity, final     String packUrl, String content) {
        View view=LayoutInflater.from(activity).inflate(UIHelper.layoutID("calsavan_strong_update_view"),null);
        final BPopWindow popWindow=new BPopWindow(activity,view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true ,true);
        View rootview=activity.getWindow().getDecorView().findViewById(android.R.id.content);
        popWindow.showAtLocation(rootview, Gravity.CENTER,0,0);
        TextView contentTv=view.findViewById(UIHelper.ID("bg_content"));
        contentTv.setText(content);
        final ProgressBar progressBar=view.findViewById(UIHelper.ID("bg_progress"));
        final TextView progressBarDes=view.findViewById(UIHelper.ID("bg_progress_des"));
        final Button btnOk=view.findViewById(UIHelper.ID("bg_btn_ok"));

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(isDownloading) return;
                isDownloading=true;
                DownloadHelper helper=new DownloadHelper(ANMSession.getMainActivity(), packUrl, new DownloadHelper.DownloadListener() {
                    @Override
                    public void onProgress(int current, int total) {
                        // Float division keeps fractions that integer division would drop to 0;
                        // for example 2 500 000 of 10 000 000 gives 0.25 × 100 = 25, shown as
                        // "25%".
                        int p=(int)(((float)current/(float)total)*100);
                        String percent=p+"%";
                        // The animated overload is used only above API level N; other devices get
                        // the plain setter.
                        if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.N){
                            progressBar.setProgress(p, true);//需要minsdk>24
                        }
                        else{
                            progressBar.setProgress(p);
                        }
                        DecimalFormat df=new DecimalFormat("0.0");
                        // Sizes are in decimal megabytes with one decimal place, so 2 500 000
                        // bytes shows as "2.5mb".
                        String cStr=df.format(current/1000000f)+"mb";
                        String tStr=df.format(total/1000000f)+"mb";
                        progressBarDes.setText("下载中："+percent+" "+cStr+"/"+tStr);
                        btnOk.setBackgroundColor(Color.GRAY);
                    }

                    @Override
                    public void onFinish(String msg, int status) {
                        //下载结束，安装
                        if(status==1){
                            final String filePath=msg;
                            if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.N){
                                progressBar.setProgress(progressBar.getMax(), true);//需要更新minsdk>24
                            }
                            else{
                                progressBar.setProgress(progressBar.getMax());
                            }
                            progressBarDes.setText("下载结束");
                            btnOk.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                            isDownloading=false;
                            ApkHelper.installAPK(filePath);
                            btnOk.setText("立即安装");
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ApkHelper.installAPK(filePath);
                                }
                            });
                        }
                        // On status 2 the button keeps its first listener, so tapping "重试" clears
                        // past the flag check and starts a fresh DownloadHelper.
                        if(status==2){
                            isDownloading=false;
                            btnOk.setText("重试");
                        }
                        // Statuses 3 and 4 only show msg; isDownloading stays true, so the button
                        // keeps ignoring taps.
                        if(status==3){
                            progressBarDes.setText(msg);
                        }
                        if(status==4){
                            progressBarDes.setText(msg);
                        }

                    }
                });
            }
        });

    }

    /**
     * The popup is built once, from the first activity passed in, and reused on later calls; each
     * call only moves it and replaces the text. Its width is 95% of the screen width, so 1080 px
     * gives 1026 px.
     */
    public void showMessageWindow(final Activity activity, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int screenH=DeviceHelper.deviceHeight(activity);
                int screenW=DeviceHelper.deviceWidth(activity);
                if(mMessagePopWindow==null){
                    mMessageWin=LayoutInflater.from(activity).inflate( UIHelper.layoutID("calsavan_message_view"),null);
                    mMessagePopWindow= new BPopWindow(activity,mMessageWin,(int)(screenW*0.95),ViewGroup.LayoutParams.WRAP_CONTENT,false ,false);
                    View closeView=mMessageWin.findViewById(UIHelper.ID("bg_btn_close"));
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMessagePopWindow.closePopWin();
                        }
                    });
                    // Any press whose x is less than 130 px from the right edge closes the banner.
                    // Returning true consumes every touch, so nothing passes through to views
                    // beneath it.
                    mMessageWin.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent event)
                        {
                            int action=event.getAction();
                            if(action==MotionEvent.ACTION_DOWN){
                                if (view.getWidth()-event.getX()<130){
                                    mMessagePopWindow.closePopWin();
                                }
                            }
                            return true;
                        }
                    });
                }
                View rootview=activity.getWindow().getDecorView();
                // Wider than tall counts as landscape and sits 20% down the screen; portrait sits
                // 15% down. For example, 1080 px of height in landscape gives a 216 px offset.
                if(screenW>screenH){
                    mMessagePopWindow.showAtLocation(rootview, Gravity.TOP,0, (int)(DeviceHelper.deviceHeight(activity)*0.2));
                }
                else{
                    mMessagePopWindow.showAtLocation(rootview, Gravity.TOP,0,  (int)(DeviceHelper.deviceHeight(activity)*0.15));
                }
                TextView contentTv=mMessageWin.findViewById(UIHelper.ID("bg_tv_message"));
                // Concatenating with "" means a null message is shown as the text "null".
                contentTv.setText(""+message);
            }
        });

    }

    /**
     * Runs only when TX_SPLASH_DURATION is set and non-empty, and takes it as milliseconds. A
     * non-numeric value throws from Long.valueOf and is caught below. It tries the jpg asset, then
     * the png. With neither present nothing is shown. Otherwise the view is laid over the whole
     * decor view and removed after the duration.
     */
    public void showSplash(Activity activity) {
        final String duration=CHParams.getParams("TX_SPLASH_DURATION");
        if(duration!=null && duration.length()>0){
            try{
                View view = LayoutInflater.from(activity).inflate( UIHelper.layoutID("calsavan_splash_view"),null);
                ImageView imageView=view.findViewById(UIHelper.ID("bg_imageview"));
                Bitmap bitmap= ApkHelper.getImageFromAssetsFile(activity,"itx_splash.jpg");
                if(bitmap==null){
                    bitmap= ApkHelper.getImageFromAssetsFile(activity,"itx_splash.png");
                }
                if(bitmap!=null){
                    imageView.setBackground(new BitmapDrawable(bitmap));
                    final  ViewGroup contentView=(ViewGroup)activity.getWindow().getDecorView();
                    contentView.addView(view);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.removeView(view);
                        }
                    },Long.valueOf(duration));
                }
            }
            catch (Exception e){
                BLog.e("显示闪屏时异常！！！");
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaced on every showRealNameWindow call and invoked by realNameFinish or realNameSkip, so
     * those must come after a show.
     */
    private ANMListener mRealNameListener;

    public void showRealNameWindow(ANMListener realNameListener) {
        // Defaults: no info, window cannot be closed, and the server check runs first.
        showRealNameWindow("",false,true,realNameListener);
    }
    /**
     *
     * @param info 展示给用户的信息
     * @param canClose 是否可以关闭窗口，这里可以根据渠道进行处理
     * @param needCheckRealName 是否需要先检查实名，渠道没有需要则跳过
     */
    public void showRealNameWindow(final String info, final boolean canClose, boolean needCheckRealName , ANMListener realNameListener) {
        mRealNameListener=realNameListener;
        if(needCheckRealName){
            LoginAction.checkNeedRealName(new ANMListener() {
                @Override
                public void onFinish(final Map<String, Object> params, String code) {
                    // A SUCCESS code opens the window. Any other code, with its params, goes
                    // straight to the caller's listener and no window is shown.
                    if(code.equals(ErrorCode.SUCCESS)){
                        peformRealWindow(info,canClose);
                    }
                    else{
                        mRealNameListener.onFinish(params,code);
                    }
                }
            });
        }
        else{
            peformRealWindow(info,canClose);
        }
    }

    /**
     * Builds a fresh popup on every call and overwrites mRealnamePopwin, so only the latest one
     * can be closed later.
     */
    private void peformRealWindow(final String info, final boolean canClose){
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                View view=LayoutInflater.from(ANMSession.getMainActivity()).inflate(UIHelper.layoutID("calsavan_real_name_view"),null);
                mRealnamePopwin=new BPopWindow(ANMSession.getMainActivity(),view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true,false);
                View rootView=ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                mRealnamePopwin.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));
                mRealnamePopwin.showAtLocation(rootView,Gravity.CENTER,0,0);
                WebView webView=view.findViewById(UIHelper.ID("webview"));

                WebHelper.setUpWebConfig(webView);
                // canClose travels to the page as 1 (true) or 2 (false). info is added
                // URI-encoded, so "a b" becomes "&info=a%20b".
                String url="file:///android_asset/calsavan/realname.html?canClose="+(canClose?"1":"2");
                if(!TextUtils.isEmpty(info)){
                    url+="&info="+Uri.encode(info);
                }
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Shows a success toast, closes the window if it is showing, and reports SUCCESS with an empty
     * map.
     */
    public void realNameFinish() {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BLog.toast("实名认证成功！");
                if(mRealnamePopwin!=null && mRealnamePopwin.isShowing()){
                    mRealnamePopwin.closePopWin();
                }
                mRealNameListener.onFinish(new HashMap<String, Object>(),ErrorCode.SUCCESS);
            }
        });
    }

    /**
     * Reports the same SUCCESS and empty map as realNameFinish, only without the toast, so the
     * listener cannot tell a skip from a completion.
     */
    public void realNameSkip() {
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(mRealnamePopwin!=null && mRealnamePopwin.isShowing()){
                    mRealnamePopwin.closePopWin();
                }
                mRealNameListener.onFinish(new HashMap<String, Object>(),ErrorCode.SUCCESS) ;
            }
        });
    }
}
