// Stand-in for the game channel's SDK (no registry serves it): sign-in, payment and exit answer
// from what the user gave at the SDK's own screens; everything else is logged through DJ_Log.
package com.dj.tools.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dj.tools.utils.DJ_Log;

import java.util.Map;
import java.util.TreeMap;

public class DJ_GameProxy {
    private static final DJ_GameProxy instance = new DJ_GameProxy();

    /** The account that the user gives at the SDK's sign-in screen; null when none is given. */
    public DJ_User signInAccount;
    /** True when the channel has its own exit screen. */
    public boolean channelExit;
    private DJ_User signedIn;
    private int payCode;
    private DJ_UserListener userListener;

    public static DJ_GameProxy getInstance() {
        return instance;
    }

    /**
     * A new start of the app is a new session: nobody given or signed in, nothing paid. Success is
     * reported later on the main thread, as an SDK that initialises in the background does.
     */
    public void appInit(Activity activity, boolean landscape, final DJ_InitCallback callback) {
        signInAccount = null;
        channelExit = false;
        signedIn = null;
        payCode = 1;
        DJ_Log.d("appInit");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("init");
            }
        });
    }

    public void login(Activity activity, DJ_LoginCallBack callBack) {
        if (signInAccount == null) {
            callBack.onLoginFailed(1, "登录失败: 没有账号");
            return;
        }
        signedIn = signInAccount;
        callBack.onLoginSuccess(signedIn);
    }

    public DJ_User getSignedInUser() {
        return signedIn;
    }

    public void setRoleData(Activity activity, Map<String, String> roleData) {
        DJ_Log.d("setRoleData " + new TreeMap<>(roleData));
    }

    /** Only a test's own call sets another answer than unpaid: 0 paid, 2 cancelled, 3 in progress. */
    public void setPayCode(int code) {
        payCode = code;
    }

    public void startPay(Activity activity, DJ_PayParams params, DJ_PayCallBack callBack) {
        DJ_Log.d("startPay " + params);
        callBack.onPayCallback(payCode, "pay " + payCode);
    }

    public void setUserListener(Activity activity, DJ_UserListener listener) {
        userListener = listener;
    }

    public void logout(Activity activity, String message) {
        if (signedIn == null) {
            userListener.onLogout(1, "没有登录");
            return;
        }
        signedIn = null;
        userListener.onLogout(0, message);
    }

    /** The user at the SDK's account screen switches to account, or cancels with null. */
    public void switchAccount(DJ_User account) {
        if (account == null) {
            userListener.onSwitchUser(null, 2);
        } else if (signedIn == null) {
            userListener.onSwitchUser(null, 1);
        } else {
            signedIn = account;
            userListener.onSwitchUser(account, 0);
        }
    }

    public void exit(Activity activity, DJ_ExitCallback callback) {
        if (channelExit) {
            callback.onChannelExit();
        } else {
            callback.onGameExit();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        DJ_Log.d("onCreate");
    }

    public void onStart(Activity activity) {
        DJ_Log.d("onStart");
    }

    public void onResume(Activity activity) {
        DJ_Log.d("onResume");
    }

    public void onPause(Activity activity) {
        DJ_Log.d("onPause");
    }

    public void onRestart(Activity activity) {
        DJ_Log.d("onRestart");
    }

    public void onStop(Activity activity) {
        DJ_Log.d("onStop");
    }

    public void onDestroy(Activity activity) {
        DJ_Log.d("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        DJ_Log.d("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DJ_Log.d("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onSaveInstanceState(Bundle outState) {
        DJ_Log.d("onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        DJ_Log.d("onRestoreInstanceState");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        DJ_Log.d("onRequestPermissionsResult " + requestCode);
    }
}
