/*
 * Inflates the agreement screen and, when its read button is tapped, asks the navigation listener
 * to switch to phone login.
 */
package anm.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.ui.UI;

public class LoginAgreementUI extends UI {

    public LoginAgreementUI(Context context, LoginUIListener uiListener) {
        super(context, uiListener);
    }

    @Override
    protected View createUI() {

        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("anm_login_agreement_view"), null);

        //阅读完成
        view.findViewById(UIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info is null because the phone screen needs no data from this one.
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE,null);
            }
        });

        return view;
    }
}
