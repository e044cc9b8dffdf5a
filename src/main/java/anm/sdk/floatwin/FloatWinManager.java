/*
 * Manages the shared floating button on the current activity's decor view and the user-center
 * pop-up that a tap on it opens. createFloatWin adds the button, or shows it again if it already
 * exists, and wires its tap to showUserCenter. showUserCenter builds the pop-up, with a WebView
 * showing a bundled home page, on its first call and reuses it afterwards. hideFloatWin removes
 * both. A Timer started by the constructor checks every 20 ms and, on the main handler, brings the
 * button in front of its sibling views.
 */
package anm.sdk.floatwin;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import anm.sdk.common.ANMSession;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.ui.BPopWindow;
import anm.sdk.common.web.WebHelper;
import anm.union.common.BSession;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWinManager {

	/**
	 * Created on the first getInstance call. Creating it also starts the repeating timer.
	 */
	private static FloatWinManager instance = null;

	private FloatWinManager() {
		timerTask();
	};
	
	public static FloatWinManager getInstance()
	{
		if (instance == null) {
			instance = new FloatWinManager();
		}
		return instance;
	}
	BPopWindow mPopWindow;
	Timer timer = new Timer();
	public void createFloatWin(Activity act) {

		// Later calls only make the existing button visible again, even when a different activity
		// is passed.
		if (mFloatWin != null) {
			mFloatWin.setVisibility(View.VISIBLE);
			return;
		}
		mFloatWin = new FloatView(act);
		ViewGroup contentView = (ViewGroup) act.getWindow().getDecorView();
		contentView.addView(mFloatWin);
		mFloatWin.setFloatClickListener(new FloatView.FloatClickListener() {

			@Override
			public void click() {
				showUserCenter();
			}
		});

	}



	public void showUserCenter() {
		if (mPopWindow == null) {

			// The content is a square whose side is the device width, or the device height when
			// not in portrait.
			int w = DeviceHelper.deviceWidth(BSession.getMainActivity());
			if(!DeviceHelper.isPortrait(BSession.getMainActivity())){
				w = DeviceHelper.deviceHeight(BSession.getMainActivity());
			}
			View view = LayoutInflater.from(BSession.getMainActivity()).inflate(
					UIHelper.layoutID("anm_float_expend"), null);
			View webContent = view.findViewById(UIHelper.ID("web_content"));
			WebView webView = (WebView) view.findViewById(UIHelper.ID("bg_webview"));
			WebHelper.setUpWebConfig(webView);
			// Loads a page bundled in the app's assets folder.
			webView.loadUrl("file:///android_asset/anm/home.html");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,
					w);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			webContent.setLayoutParams(layoutParams);

			mPopWindow = new BPopWindow(BSession.getMainActivity(),
					view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopWindow
					.setAnimationStyle(UIHelper
							.styleID("bg_popwin_user_center_anim_style"));

			// A click on the root view of the pop-up closes it.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopWindow.closePopWin();
				}
			});
		}

		// Shown at the bottom-left of the content view, reusing the same window on every call.
		mPopWindow.showAtLocation((View) BSession.getMainActivity()
				.getWindow().getDecorView()
				.findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	public void hideUserCenter() {
		if (mPopWindow != null)
			mPopWindow.closePopWin();
	}

	public void hideFloatWin() {
		if (mFloatWin != null) {
			((ViewGroup) mFloatWin.getParent()).removeView(mFloatWin);
			mFloatWin = null;
		}
		if (mPopWindow != null)
			mPopWindow.closePopWin();

	}

	private FloatView mFloatWin;

	private void timerTask() {
		// 定时将悬浮窗置于最前
		updateFloatPosition();
	}

	private void updateFloatPosition() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The isShown check runs on the timer thread. The posted Runnable checks for null
				// again because hideFloatWin may clear mFloatWin in between.
				if (mFloatWin != null && mFloatWin.isShown()) {
					ANMSession.getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							if(mFloatWin==null)return;
							mFloatWin.bringToFront();
						}
					});
				}

			}
		};
		// Runs every 20 ms with no initial delay for as long as the manager exists.
		timer.schedule(task, 0, 20);

	}
}
