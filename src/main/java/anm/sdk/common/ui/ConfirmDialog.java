/*
 * Shows one centred confirm popup over the main activity with a title, a message and OK/cancel
 * handlers, and closes it from any thread. The static mPopWindow field holds the open popup. show
 * returns early while that field is set, and both dismiss and the popup's own dismiss listener
 * clear it, so a new popup can open only once the old one is gone.
 */
package anm.sdk.common.ui;

import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import anm.sdk.common.ANMSession;
import anm.sdk.common.helper.UIHelper;

public class ConfirmDialog {
	private static PopupWindow mPopWindow;

	public static void show(String title, String msg, View.OnClickListener ok, View.OnClickListener cancel) {
		// A second show while one is open is ignored until the popup closes and clears the field.
		if (ANMSession.getMainActivity() == null || mPopWindow != null) {
			return;
		}

		try {
			LayoutInflater inflater = LayoutInflater.from(ANMSession.getMainActivity());
			View view = inflater.inflate(UIHelper.layoutID("anm_confirm_dialog"), null);
			mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			final PopupWindow popWindow = mPopWindow;
			// The back key closes the popup without dismiss(), so closing clears the field too.
			mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The check keeps a late callback from an older popup from clearing the field
					// of a newer one.
					if (mPopWindow == popWindow) {
						mPopWindow = null;
					}
				}
			});


			View parent = ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
			mPopWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));
			mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			TextView tv = view.findViewById(UIHelper.ID("anm_confirm_title"));
			// A null or empty title or message falls back to built-in default text.
			tv.setText(title == null || title.isEmpty() ? "提示" : title);
			tv = view.findViewById(UIHelper.ID("anm_confirm_message"));
			tv.setText(msg == null || msg.isEmpty() ? "确认删除该条记录？" : msg);
			// The OK listener is attached as given and does not close the popup; it must call
			// dismiss itself if the popup should close.
			view.findViewById(UIHelper.ID("anm_confirm_btn_ok")).setOnClickListener(ok);
			// Without a cancel listener, cancel just closes the popup; a supplied one replaces
			// that behaviour and has to dismiss on its own.
			if (cancel == null) {
				view.findViewById(UIHelper.ID("anm_confirm_btn_cancel")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} else {
				view.findViewById(UIHelper.ID("anm_confirm_btn_cancel")).setOnClickListener(cancel);
			}
		} catch (Exception e) {
			// Any setup failure, such as a missing resource ID, clears the half-built popup so a
			// later show can try again.
			e.printStackTrace();
			dismiss();
		}
	}

	public static void dismiss() {
		if (mPopWindow != null) {
			// The popup is closed directly on the main thread; from any other thread the close is
			// posted to the main handler, and the field is cleared at once either way.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				mPopWindow.dismiss();
			} else {
				closePopWin();
			}
			mPopWindow = null;
		}
	}

	private static void closePopWin() {
		// 保存引用，调用方随后会将 mPopWindow 置空
		final PopupWindow popWindow = mPopWindow;
		ANMSession.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					popWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
