/*
 * Base for views that report to a LoginUIListener. The constructor stores the context and
 * listener, then builds the view through createUI; the visibility helpers show or hide that view.
 */
package anm.sdk.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import anm.sdk.login.ui.LoginUIListener;

public abstract class UI {

	protected LoginUIListener uiListener;

	private View view;

	protected Context context;

	public UI(Context con, LoginUIListener lis) {
		this.uiListener = lis;
		this.context = con;
		// createUI runs inside this constructor, before subclass field initialisers, so
		// implementations can rely only on context and uiListener.
		view = this.createUI();
	}

	protected abstract View createUI();

	public View getView() {
		return view;
	}

	public void onDestroy() {
	}

	protected void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void setGone() {
		view.setVisibility(View.GONE);
	}

	public void setVisible() {
		view.setVisibility(View.VISIBLE);
	}
}
