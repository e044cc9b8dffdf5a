/*
 * Abstract base for SDK views. The constructor stores the listener and context and then builds the
 * view through createUI, and the visibility helpers toggle that view.
 */
package calsavan.sdk.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import calsavan.sdk.login.ui.LoginUIListener;

/**
 * SDK 的 UI 组件抽象基类
 */
public abstract class UI {

    public UI(Context context, LoginUIListener uiListener) {
        this.uiListener = uiListener;
        this.context = context;
        // createUI runs inside this constructor, before any subclass field initialisers or
        // constructor body. Only uiListener and context are set when it runs.
        view = createUI();
    }

    public View getView() {
        return view;
    }

    public void onDestroy() {

    }

    /**
     * 创建 UI 界面
     *
     * @return 界面对象 View 实例
     */
    protected abstract View createUI();

    /**
     * UI 事件监听器
     */
    protected LoginUIListener uiListener;


    protected Context context;

    private View view;

    protected void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public void setGone() {
        // GONE also removes the view from layout, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }

    public void setVisible() {
        view.setVisibility(View.VISIBLE);
    }
}
