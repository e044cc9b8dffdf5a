/*
 * Shows a single loading popup over the main activity and hides it through dismiss. The static
 * mPopWindow field marks whether one is showing, and show does nothing while it is set or while
 * the SDK flag disables loading. Tapping the popup five times within three seconds dismisses it.
 */
package anm.sdk.common.ui;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anm.sdk.ANMSDK;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.UIHelper;

public class Loading {

	private static BPopWindow mPopWindow;

	public static void show() {
		if (ANMSession.getMainActivity() == null) {
			return;
		}

		if (ANMSDK.disableLoading || mPopWindow != null) {
			return;
		}

		try {
			LayoutInflater inflater = LayoutInflater.from(ANMSession.getMainActivity());
			View view = inflater.inflate(UIHelper.layoutID("anm_loading_view"), null);
			mPopWindow = new BPopWindow(ANMSession.getMainActivity(), view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);

			View parent = ANMSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
			// The popup is centred, then shifted down by a y offset of 100 pixels.
			mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 100);
			view.setOnClickListener(new View.OnClickListener() {
				static final int COUNTS = 5;//点击次数
				static final long DURATION = 3 * 1000;//规定有效时间
				// Holds the last five tap times, oldest first. Taps at 10000, 10500, 11000, 11500
				// and 12000 ms give mHits[0] = 10000 ≥ 12000 − 3000, so the popup closes. A first
				// tap at 8000 would not close it.
				long[] mHits = new long[COUNTS];
				@Override
				public void onClick(View v) {
					System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
					//实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续5次点击
					mHits[mHits.length - 1] = SystemClock.uptimeMillis();
					if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
						dismiss();
						BLog.e("已经连续点击了5次");
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismiss() {
		// The field is cleared right after handing the close to closePopWin, so show can open a
		// new popup straight away.
		if (mPopWindow != null) {
			mPopWindow.closePopWin();
			mPopWindow = null;
		}
	}
}
