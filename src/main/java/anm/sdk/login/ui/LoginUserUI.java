/*
 * Builds the account-and-password login screen. createUI inflates the layout and wires its click,
 * text, key and touch listeners. It also fills both fields from the first saved history entry and
 * puts the whole history in a dropdown list. onClick dispatches on view id: it forwards navigation
 * events to uiListener, empties a field, toggles the dropdown or calls login. login checks both
 * fields and sends one asynchronous request at a time, guarded by isLogining. HistoryAdapter draws
 * one row per history map and reloads the history from LoginInfoManager after a confirmed delete.
 */
package anm.sdk.login.ui;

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

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.ui.ConfirmDialog;
import anm.sdk.common.ui.UI;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginInfo;
import anm.sdk.login.LoginInfoManager;

import java.util.List;
import java.util.Map;

/**
 * 账号登录界面（有输入框）
 */
public class LoginUserUI extends UI implements View.OnClickListener {

	private EditText mEtPhone;

	private EditText mEtPwd;

	private ListView mHistoryListView;

	private HistoryAdapter mHistoryAdapter;

	private ImageView mIvMore;

	/**
	 * Account of the entry last picked from the dropdown or filled in at startup. It is read as
	 * the first key of that history map.
	 */
	private String mSelectAccount;

	/**
	 * Password paired with mSelectAccount, read as the first value of the same map.
	 */
	private String mSelectPwd;

	long last = 0;

	/**
	 * 登录状态
	 */
	boolean isLogining = false;

	public LoginUserUI(Context context, LoginUIListener uiListener) {
		super(context, uiListener);
	}

	@Override
	protected View createUI() {
		View view = LayoutInflater.from(context).inflate(
				UIHelper.layoutID("anm_login_user_view"), null);

		// These views and the clear and more buttons below all share this class's onClick, which
		// tells them apart by view id.
		view.findViewById(UIHelper.ID("bg_btn_phone")).setOnClickListener(this);
		view.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(this);
		view.findViewById(UIHelper.ID("bg_tv_forget")).setOnClickListener(this);
		final View quickLogin = view.findViewById(UIHelper.ID("bg_tv_quick"));
		quickLogin.setOnClickListener(this);

		final View clearBtn1 = view.findViewById(UIHelper.ID("bg_clear"));
		final View clearBtn2 = view.findViewById(UIHelper.ID("bg_clear2"));

		mEtPhone = (EditText) view.findViewById(UIHelper.ID("bg_et_phone"));
		mEtPwd = (EditText) view.findViewById(UIHelper.ID("bg_et_pwd"));
		mHistoryListView = (ListView) view.findViewById(UIHelper.ID("bg_listview"));

		mIvMore = (ImageView) view.findViewById(UIHelper.ID("bg_iv_more"));

		clearBtn1.setOnClickListener(this);
		clearBtn2.setOnClickListener(this);
		mIvMore.setOnClickListener(this);

		// Only afterTextChanged does work in these watchers: it shows a field's clear button while
		// the field holds at least one character and hides it when the field is empty.
		mEtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 如果账户文本框中有内容就显示那个x号按钮
				clearBtn1.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});

		mEtPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// 如果密码文本框中有内容就显示那个x号按钮
				clearBtn2.setVisibility(mEtPwd.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});

		// 查看密码
		final ToggleButton tgLook = (ToggleButton) view.findViewById(UIHelper.ID("bg_tg_look"));
		// Checked shows the password as typed, because HideReturnsTransformationMethod only hides
		// carriage returns. Unchecked masks it again. Swapping the transformation can move the
		// cursor, so the selection is put back after the last character.
		tgLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 显示密码

				if (isChecked) {
					mEtPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mEtPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				mEtPwd.setSelection(mEtPwd.getText().length());
			}
		});

		// 选择框点击监听
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter draws, so the clicked row and the
				// entry read here match. Each map is expected to hold at least one entry: first
				// key is the account, first value the password.
				mSelectAccount = "" + mHistoryAdapter.getDatas().get(position).keySet().toArray()[0];
				mSelectPwd = "" + mHistoryAdapter.getDatas().get(position).values().toArray()[0];

				mEtPhone.setText(mSelectAccount);

				mEtPwd.setText(mSelectPwd.length() > 0 ? mSelectPwd : "");
				// Picking an entry also closes the dropdown and resets the arrow, keeping the icon
				// in step with the list.
				mHistoryListView.setVisibility(View.GONE);
				mIvMore.setImageResource(UIHelper.drawableID("anm_arrow_down"));
			}
		});
		// The adapter is made only when history has entries. With an empty history,
		// mHistoryAdapter stays null, no entry is prefilled and the list gets no adapter.
		List<Map<String, String>> history = LoginInfoManager.loadAccountHistory();

		if (history.size() > 0) {
			String account = "" + history.get(0).keySet().toArray()[0];
			String pwd = "" + history.get(0).values().toArray()[0];

			mEtPhone.setText(account);
			mEtPwd.setText(pwd.length() > 0 ? pwd : "");

			mSelectAccount = account;
			mSelectPwd = pwd;

			mHistoryAdapter = new HistoryAdapter(history);

			mHistoryListView.setAdapter(mHistoryAdapter);
		}

		// While the dropdown is visible, any ACTION_DOWN on the root view is consumed, and a touch
		// outside the list bounds hides it. Example: a list at (20,100) sized 300x200 spans y 100
		// to 300, so a touch at (50,350) closes it. When the list is hidden, false lets the touch
		// through.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BLog.e("获取触摸坐标：" + event.getX() + ", " + event.getY());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (mHistoryListView.getVisibility() == View.VISIBLE) {
						float left = mHistoryListView.getX();
						float top = mHistoryListView.getY();
						float width = mHistoryListView.getWidth();
						float height = mHistoryListView.getHeight();

						// 如果，触摸的区域在弹出的账号历史信息列表外就隐藏
						RectF rect = new RectF(left, top, left + width, top + height);
						if (!rect.contains(event.getX(), event.getY())) {
							mHistoryListView.setVisibility(View.GONE);
							mIvMore.setImageResource(UIHelper.drawableID("anm_arrow_down"));
						}
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		// 账号框点击键盘Next处理
		mEtPhone.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey runs for both the down and up events of ENTER, so this branch runs twice
				// per key press. Doing so is harmless because each step only sets state. Returning
				// true keeps the ENTER key from reaching the text field.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					mEtPwd.requestFocus();
					mEtPwd.setSelection(mEtPwd.getText().length());

					if (mHistoryListView.getVisibility() == View.VISIBLE) {
						mHistoryListView.setVisibility(View.GONE);
						mIvMore.setImageResource(UIHelper.drawableID("anm_arrow_down"));
					}
					return true;
				}
				return false;
			}
		});

		// Visibility is set in three steps. The session flag sets the starting state. The
		// asynchronous switch response then overrides it: error code "0" shows quick login and any
		// other code hides it, whatever the flag said.
		quickLogin.setVisibility(View.GONE);
		if (ANMSession.isShowQuickLogin){
			quickLogin.setVisibility(View.VISIBLE);
		}

		LoginAction.requestFunSwitch(new ANMListener() {

			@Override
			public void onFinish(Map<String, Object> map, String errorCode) {
				if (errorCode.equals("0")) {
					quickLogin.setVisibility(View.VISIBLE);
				} else {
					quickLogin.setVisibility(View.GONE);
				}
			}
		});

		return view;
	}

	/**
	 * 登录
	 */
	private void login() {
		// Both values are trimmed, so a field holding only spaces counts as empty and gets the
		// prompt toast.
		String strphone = mEtPhone.getText().toString().trim();
		String strpwd = mEtPwd.getText().toString().trim();

		// 如果用户没输入账号
		if (strphone.length() == 0) {
			BLog.toast("请输入手机号码/账号");
			return;
		}

		// 如果用户没有输入密码
		if (strpwd.length() == 0) {
			BLog.toast("请输入密码");
			return;
		}

		// The flag is set before the request and cleared in the callback after either outcome.
		// Clicks made while a request is pending do nothing and give no message.
		if (!isLogining) {// 防止二次点击
			isLogining = true;
			LoginAction.requestLogin(strphone, strpwd, new ANMListener() {

				@Override
				public void onFinish(Map<String, Object> map, String errorCode) {
					if (errorCode.equals("0")) {
						LoginInfo info = (LoginInfo) map.get("info");
						// The enter event is sent for both outcomes; on success the argument is a
						// LoginInfo, on failure a String, so the listener has to tell them apart
						// by type.
						uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
					} else {
						// The server message and the error code are joined with a colon, e.g.
						// err_msg "wrong password" with code "1002" gives "wrong password:1002".
						String msg = (String) map.get("err_msg") + ":" + errorCode;
						uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, msg);
					}
					isLogining = false;
				}

			});
		}

	}

	@Override
	public void onClick(View v) {
		// Navigation buttons pass their event type to the listener with no data; the clear buttons
		// only empty their field.
		if (v.getId() == UIHelper.ID("bg_btn_phone")) {
			uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE, null);
		} else if (v.getId() == UIHelper.ID("bg_btn_enter")) {
			// 点击登录
			login();
		} else if (v.getId() == UIHelper.ID("bg_tv_forget")) {
			uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_FORGET, null);
		} else if (v.getId() == UIHelper.ID("bg_tv_quick")) {
			uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_QUICK, null);
		} else if (v.getId() == UIHelper.ID("bg_clear")) {
			mEtPhone.setText("");
		} else if (v.getId() == UIHelper.ID("bg_clear2")) {
			mEtPwd.setText("");
		} else if (v.getId() == UIHelper.ID("bg_iv_more")) {
			// 点击切换账号下拉栏显示
			if (mHistoryListView.getVisibility() == View.GONE) {
				mHistoryListView.setVisibility(View.VISIBLE);
				mIvMore.setImageResource(UIHelper.drawableID("anm_arrow_up"));
			} else {
				mHistoryListView.setVisibility(View.GONE);
				mIvMore.setImageResource(UIHelper.drawableID("anm_arrow_down"));
			}
		}
	}

	/**
	 * Wraps the saved history list. Each item is a single-entry map from account to password, and
	 * an item's id is its position.
	 */
	private class HistoryAdapter extends BaseAdapter {

		List<Map<String, String>> datas;

		/**
		 * The list is kept as given. onItemClick reads it back through getDatas, so a delete that
		 * replaces it is seen there too.
		 */
		public HistoryAdapter(List<Map<String, String>> datas) {
			this.datas = datas;
		}

		public List<Map<String, String>> getDatas() {
			return this.datas;
		}

		public void setDatas(List<Map<String, String>> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A fresh row is inflated on every call from the application context; the passed-in
			// view is not reused.
			view = LayoutInflater.from(ANMSession.getApplicationContext())
					.inflate(UIHelper.layoutID("anm_login_history_item"), null);

			TextView tv = (TextView) view.findViewById(UIHelper.ID("bg_textview"));
			final String accountName = "" + datas.get(position).keySet().toArray()[0];

			tv.setText(accountName);

			// The delete button asks for confirmation first. Only the confirm handler removes the
			// record; the cancel handler just closes the dialog.
			view.findViewById(UIHelper.ID("bg_clear")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConfirmDialog.show(null, "确认删除[" + accountName + "]记录？", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// After deleting, datas is replaced by a fresh load rather than edited
							// in place, so the row disappears. mHistoryAdapter is the only adapter
							// built, so notifying it redraws this list.
							LoginInfoManager.delLoginInfo(accountName);
							datas = LoginInfoManager.loadAccountHistory();
							mHistoryAdapter.notifyDataSetChanged();
							ConfirmDialog.dismiss();
						}

					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ConfirmDialog.dismiss();
						}
					}
							);

				}
			});

			return view;
		}
	}
}
