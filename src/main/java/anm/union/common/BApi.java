/*
 * A do-nothing base for channel implementations: every game call (init, login, pay, logout, exit,
 * role data) and every Activity or Application lifecycle hook is an empty method. Calling them on
 * a plain BApi has no effect, so a channel subclass overrides only what its own SDK needs and
 * inherits silent no-ops for the rest.
 */
package anm.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * Channel base class: BSDK forwards every call to the channel that BChannelManager picks, and a
 * channel overrides what it needs. The lifecycle calls do nothing here.
 */
public class BApi {

    /**
     * Never assigned in this class; it stays null until a subclass or code in this package sets
     * it.
     */
    protected String channelInfo;

    public void attachBaseContext(Context base) {
    }

    public void onApplicationCreate(Application application) {
    }

    /**
     * The base never invokes initListener, so a channel that does not override this never reports
     * init back; the same holds for the callbacks of login and exit.
     */
    public void mainInit(Activity gameMainActivity, CallBack initListener) {
    }

    public void login(CallBack callBack) {
    }

    public void pay(Map<String, String> params) {
    }

    public void loginOut() {
    }

    public void exit(CallBack exitGameListener) {
    }

    public void reportData(Map<String, String> roleParam) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
