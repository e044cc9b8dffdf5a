/*
 * Splits closing into two paths. The overridden dismiss, which PopupWindow's own back and
 * outside-touch handling calls, obeys the cancelable flag. closePopWin calls the parent's dismiss
 * directly.
 */
package anm.sdk.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * SDK popup. It closes through closePopWin; back and touches outside close it only when it is
 * made cancelable, since the SDK keeps its own state about the popups it shows.
 */
public class BPopWindow extends PopupWindow {

    private boolean cancelable;

    public BPopWindow(Activity activity, View contentView, int width, int height, boolean focusable) {
        // The shorter constructor always makes the popup non-cancelable.
        this(activity, contentView, width, height, focusable, false);
    }

    public BPopWindow(Activity activity, View contentView, int width, int height, boolean focusable, boolean cancelable) {
        super(contentView, width, height, focusable);
        this.cancelable = cancelable;
        setOutsideTouchable(cancelable);
        // Transparent, so what shows is the content view's own background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Back and outside touches end here: ignored unless the popup is cancelable.
     */
    @Override
    public void dismiss() {
        if (cancelable) {
            super.dismiss();
        }
    }

    public void closePopWin() {
        // Skips the override, so this closes the popup even when it is not cancelable.
        super.dismiss();
    }
}
