/*
 * Inflates the agreement screen, and when the read button is pressed asks the listener to move to
 * the phone screen without data.
 */
package calsavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.UI;

public class LoginAgreementUI extends UI {

    public LoginAgreementUI(Context context, LoginUIListener listener) {
        super(context, listener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_agreement_view"), null);

        view.findViewById(UIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null means the phone screen receives no data from this screen.
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE, null);
            }
        });
        return view;
    }

}
