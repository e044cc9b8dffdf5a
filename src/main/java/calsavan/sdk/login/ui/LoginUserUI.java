/*
 * Builds the account-and-password login screen. createUI inflates the layout and wires up the
 * buttons, the text watchers and the password visibility toggle. It also sets up a dropdown of
 * saved accounts and fills both fields from the first saved entry. onClick sends each tap either
 * to the UIListener as a navigation event or to a local action, such as clearing a field or
 * opening the history list. login checks the input, passes it to LoginAction and reports the
 * result through the same listener. createUI must run before login or onClick, because both read
 * the views that createUI assigns.
 */
package calsavan.sdk.login.ui;

import android.content.Context;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.ConfirmDialog;
import calsavan.sdk.common.ui.UI;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;
import calsavan.sdk.login.LoginInfoManager;

public class LoginUserUI extends UI implements View.OnClickListener {
    private EditText mEtPhone;
    private EditText mEtPwd;
    private ListView mHistoryListView;
    private HistoryAdapter mHistoryAdapter;
    private ImageView mIvMore;

    /**
     * Account and password of the history entry last copied into the inputs: the first saved entry
     * at startup, or a tapped list row afterwards.
     */
    private String mSelectAccount;
    private String mSelectPwd;

    public LoginUserUI(Context context, LoginUIListener l) {
        super(context, l);
    }

    long last = 0;
    /**
     * True while a login request is waiting for its callback; login makes no new call while it is
     * set, so repeated taps on the enter button send only one request.
     */
    boolean isLogining = false;

    /**
     * Both inputs are trimmed before the emptiness check, so a field of only spaces counts as
     * empty and shows a toast instead of starting a request.
     */
    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if (phone.length() == 0) {
            BLog.toast("请输入手机号码/账号");
            return;
        }
        if (pwd.length() == 0) {
            BLog.toast("请输入密码");
            return;
        }
        if (!isLogining) {
            isLogining = true;
            LoginAction.requestLogin(phone, pwd, new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> map, String errorCode) {
                    // An errorCode of "0" counts as success, and the map's "info" entry is cast to
                    // LoginInfo; any other code turns into a "message:code" string, e.g. err_msg
                    // "bad password" and code "1002" give "bad password:1002".
                    if (errorCode.equals("0")) {
                        LoginInfo loginInfo = (LoginInfo) map.get("info");
                        // Success and failure use the same event type, so the listener tells them
                        // apart by the payload: a LoginInfo on success, a String on failure.
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, loginInfo);
                    } else {
                        String msg = (String) map.get("err_msg");
                        String errorInfo = msg + ":" + errorCode;
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, errorInfo);
                    }
                    // Cleared after the listener has been told, on both paths, so another login
                    // can start only once this callback has finished.
                    isLogining = false;
                }
            });
        }
    }

    @Override
    protected View createUI() {
        // Inflated without a parent; layout and view ids are looked up by resource name through
        // UIHelper.
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_user_view"), null);
        view.findViewById(UIHelper.ID("bg_btn_phone")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_tv_forget")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_tv_quick")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_tv_reg")).setOnClickListener(this);

        final View clearBtn1 = view.findViewById(UIHelper.ID("bg_clear"));
        final View clearBtn2 = view.findViewById(UIHelper.ID("bg_clear2"));
        mEtPhone = (EditText) view.findViewById(UIHelper.ID("bg_et_phone"));
        mEtPwd = (EditText) view.findViewById(UIHelper.ID("bg_et_pwd"));
        mHistoryListView = (ListView) view.findViewById(UIHelper.ID("bg_listview"));
        mIvMore = (ImageView) view.findViewById(UIHelper.ID("bg_iv_more"));

        clearBtn1.setOnClickListener(this);
        clearBtn2.setOnClickListener(this);
        mIvMore.setOnClickListener(this);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText calls in this class, so filling the
                // field from history also shows its clear button.
                clearBtn1.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearBtn2.setVisibility(mEtPwd.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        ToggleButton toggleButton = (ToggleButton) view.findViewById(UIHelper.ID("bg_tg_look"));
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // HideReturnsTransformationMethod shows the password as plain text, while
                // PasswordTransformationMethod masks it again.
                if (isChecked) {
                    //密码明文
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                //光标始终处于最后
                mEtPwd.setSelection(mEtPwd.getText().length());
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each history entry is a map read through its first key as the account and its
                // first value as the saved password; the clicked position i indexes the adapter's
                // list directly.
                mSelectAccount = "" + mHistoryAdapter.getDatas().get(i).keySet().toArray()[0];
                mSelectPwd = "" + mHistoryAdapter.getDatas().get(i).values().toArray()[0];

                mEtPhone.setText(mSelectAccount);
                mEtPwd.setText((mSelectPwd.length() > 0) ? mSelectPwd : "");
                // Picking an account closes the dropdown and resets the arrow to point down, the
                // same way the touch and Enter-key handlers close it.
                mHistoryListView.setVisibility(View.GONE);
                mIvMore.setImageResource(UIHelper.drawableID("calsavan_arrow_down"));
            }
        });

        // Only the first entry fills the fields; with an empty history no adapter is created and
        // the list view stays without one.
        List<Map<String, String>> maps = LoginInfoManager.loadAccountHistory();
        if (maps.size() > 0) {
            String account = "" + maps.get(0).keySet().toArray()[0];
            String pwd = "" + maps.get(0).values().toArray()[0];
            mEtPhone.setText(account);
            mEtPwd.setText((pwd.length() > 0) ? pwd : "");
            mSelectAccount = account;
            mSelectPwd = pwd;

            mHistoryAdapter = new HistoryAdapter(maps);
            mHistoryListView.setAdapter(mHistoryAdapter);
        }

        // Closes the open history list when a touch starts outside it. The rectangle comes from
        // the list's getX/getY, its position within its parent, and is tested against the touch
        // point in this root view's coordinates. Example: a list at (20,300) sized 600x400 keeps
        // touches inside 20..620 by 300..700.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                BLog.e("获取触摸坐标：" + motionEvent.getX() + ", " + motionEvent.getY());
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && mHistoryListView.getVisibility() == View.VISIBLE) {
                    float left = mHistoryListView.getX();
                    float top = mHistoryListView.getY();
                    float width = mHistoryListView.getWidth();
                    float height = mHistoryListView.getHeight();
                    RectF rect = new RectF(left, top, left + width, top + height);
                    if (!rect.contains(motionEvent.getX(), motionEvent.getY())) {
                        mHistoryListView.setVisibility(View.GONE);
                        mIvMore.setImageResource(UIHelper.drawableID("calsavan_arrow_down"));
                    }
                    // The down event is consumed whenever the list is open, whether or not the
                    // touch fell inside it; with the list closed the event passes on.
                    return true;
                }
                return false;
            }
        });

        mEtPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The key action is not checked, so both the down and the up event of Enter are
                // consumed here. Each one moves focus to the password field with the cursor at the
                // end and closes the history list.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    //光标转移到密码框
                    mEtPwd.requestFocus();
                    mEtPwd.setSelection(mEtPwd.getText().length());
                    if (mHistoryListView.getVisibility() == View.VISIBLE) {
                        mHistoryListView.setVisibility(View.GONE);
                        mIvMore.setImageResource(UIHelper.drawableID("calsavan_arrow_down"));
                    }

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by resource name on every click and compared with the tapped view's
        // id; the first match decides the action.
        if (view.getId() == UIHelper.ID("bg_btn_phone")) {
            // Navigation events carry no payload, unlike the login result events.
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE, null);
        } else if (view.getId() == UIHelper.ID("bg_btn_enter")) {
            login();
        } else if (view.getId() == UIHelper.ID("bg_tv_reg")) {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_REG, null);
        } else if (view.getId() == UIHelper.ID("bg_tv_forget")) {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_FORGET, null);
        } else if (view.getId() == UIHelper.ID("bg_tv_quick")) {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_QUICK, null);
        } else if (view.getId() == UIHelper.ID("bg_clear")) {
            mEtPhone.setText("");
        } else if (view.getId() == UIHelper.ID("bg_clear2")) {
            mEtPwd.setText("");
        } else if (view.getId() == UIHelper.ID("bg_iv_more")) {
            // Only GONE counts as closed: the tap then shows the list with an up arrow, and any
            // other visibility hides it with a down arrow.
            if (mHistoryListView.getVisibility() == View.GONE) {
                mHistoryListView.setVisibility(View.VISIBLE);
                mIvMore.setImageResource(UIHelper.drawableID("calsavan_arrow_up"));
            } else {
                mHistoryListView.setVisibility(View.GONE);
                mIvMore.setImageResource(UIHelper.drawableID("calsavan_arrow_down"));
            }
        }
    }

    /**
     * Backs the history dropdown with the list loaded from LoginInfoManager; each item is a map
     * whose first key is the account name, and an item's id is simply its position.
     */
    private class HistoryAdapter extends BaseAdapter {
        List<Map<String, String>> datas;

        public HistoryAdapter(List<Map<String, String>> maps) {
            datas = maps;
        }

        public List<Map<String, String>> getDatas() {
            return datas;
        }

        public void setDatas(List<Map<String, String>> maps) {
            datas = maps;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call from the application context; the recycled view
            // passed in is not reused.
            View childView = LayoutInflater.from(ANMSession.getApplicationContext()).inflate(UIHelper.layoutID("calsavan_login_history_item"), null);
            TextView hisText = (TextView) childView.findViewById(UIHelper.ID("bg_textview"));
            // Only the account is shown in the row; the saved password value is never displayed.
            final String accountName = "" + datas.get(i).keySet().toArray()[0];
            hisText.setText(accountName);
            childView.findViewById(UIHelper.ID("bg_clear")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's clear button asks for confirmation first; both dialog buttons
                    // close it through ConfirmDialog.dismiss.
                    ConfirmDialog.show(null, "确认删除[" + accountName + "]记录？", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Deletes the stored entry, reloads the whole history into
                                    // datas and notifies the adapter so the list redraws. The text
                                    // fields are left unchanged, so a deleted account can still be
                                    // showing in the inputs.
                                    LoginInfoManager.delLoginInfo(accountName);
                                    datas = LoginInfoManager.loadAccountHistory();
                                    mHistoryAdapter.notifyDataSetChanged();
                                    ConfirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ConfirmDialog.dismiss();
                                }
                            }
                    );
                }
            });
            return childView;
        }
    }
}
