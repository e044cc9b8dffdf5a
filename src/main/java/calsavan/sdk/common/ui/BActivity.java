/*
 * Base activity whose windows open without a title bar.
 */
package calsavan.sdk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call setContentView only after super.onCreate, because Android rejects
        // feature requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
