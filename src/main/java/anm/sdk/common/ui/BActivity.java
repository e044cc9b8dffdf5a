/*
 * Base activity that asks for a window without a title bar after the superclass setup.
 */
package anm.sdk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
