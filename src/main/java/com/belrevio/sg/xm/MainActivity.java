/*
 * Hosts an Egret HTML5 game inside a native Android activity and connects it to the DJ_GameProxy
 * SDK for login, payment, role reporting and exit. The page sends JSON strings on the
 * "sendToNative" interface, which are routed by their "type" field to the init, pay, role-report,
 * logout or privacy-text handlers. Results go back to the page through "sendToJS" and
 * "sendToJSReload". The fields userId, userName, mUser and the shared message object hold the
 * current login: login and switch-user callbacks set them, and logout clears them. A login
 * requested before SDK init finishes is deferred through isLoginWaiting, and every activity
 * lifecycle callback is also forwarded to the SDK.
 */
package com.belrevio.sg.xm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.dj.tools.http.DJ_CheckReLogin_Http;
import com.dj.tools.manager.DJ_ExitCallback;
import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_InitCallback;
import com.dj.tools.manager.DJ_LoginCallBack;
import com.dj.tools.manager.DJ_PayCallBack;
import com.dj.tools.manager.DJ_PayParams;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.manager.DJ_UserListener;
import com.dj.tools.start.DJ_CheckAfter;
import com.dj.tools.utils.DJ_Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final int RC_SIGN_IN = 123;
    /**
     * Created in onCreate after the SDK listeners are registered, and used by those listeners only
     * when they later fire.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * One JsMessage reused for every "login" reply; each sender overwrites all five fields and
     * serialises it right away, so earlier values never leak into a later message.
     */
    private JsMessage message;
    private final String TAG = "MainActivity";
    public boolean isInitSuccess = false;
    /**
     * An empty string means no user is logged in; init() tests for this to choose between starting
     * a login and replying with the cached user.
     */
    private String userId = "";
    private String userName = "";

    /**
     * Set only by the appInit success callback; until then init() defers a login instead of
     * calling doLogin.
     */
    private boolean isInit = false;
    private boolean isLogin = false;
    /**
     * Set when the page asks for init before the SDK is ready, and consumed once by the appInit
     * success callback.
     */
    private boolean isLoginWaiting = false;
    /**
     * Last user object from login or account switch; doCheckLogin refuses to run while it is null.
     */
    private DJ_User mUser;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sdkInit();

        // 初始化
        DJ_GameProxy.getInstance().appInit(MainActivity.this, true, new DJ_InitCallback() {
            @Override
            public void onSuccess(String s) {
                DJ_Log.d("11初始化成功");
                isInit = true;
                // A login that the game asked for before the SDK was ready starts now.
                if (isLoginWaiting) {
                    isLoginWaiting = false;
                    doLogin();
                }
            }

            @Override
            public void onFailed(int code, String s) {
                DJ_Log.d("初始化失败");
            }
        });

        DJ_GameProxy.getInstance().onCreate(savedInstanceState);

        DJ_GameProxy.getInstance().setUserListener(this, new DJ_UserListener() {
            @Override
            public void onSwitchUser(DJ_User djUser, int code) {
                // Code 0 is success and 2 is cancel; every other code reaches the default branch,
                // which is written before case 2, but Java still matches 2 to its own case.
                switch (code) {
                    case 0:

                        JsMessage reloadMessage = new JsMessage();
                        reloadMessage.setSign("");
                        reloadMessage.setUserId("");
                        reloadMessage.setUsername("");
                        reloadMessage.setTimestamp("");
                        reloadMessage.setType("reload");
                        // The page is told to reload first, and the new user's login message is
                        // sent after it.
                        nativeAndroid.callExternalInterface("sendToJSReload", reloadMessage.toString());

                        mUser = djUser;
                        DJ_Log.d("切换账号成功");
                        userId = djUser.getUserId();
                        userName = djUser.getChannelUserName();
                        message.setSign(userId);
                        message.setUserId(userId);
                        message.setUsername(userName);
                        message.setTimestamp("");
                        message.setType("login");
                        nativeAndroid.callExternalInterface("sendToJS", message.toString());
                        System.out.println("-----------登录成功2userId>>>>>--" + userId);
                        System.out.println("userId: " + mUser.getUserId() + "\n" +
                                "渠道用户id:" + mUser.getChannelUserId() + "\n" +
                                "渠道用户名: " + mUser.getChannelUserName() + "\n" +
                                "登录校验地址:" + mUser.getCheckTokenUrl());

                        Toast.makeText(MainActivity.this, "切换账号成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        DJ_Log.d("切换账号失败");
                        Toast.makeText(MainActivity.this, "切换账号失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        DJ_Log.d("切换账号取消");
                        Toast.makeText(MainActivity.this, "切换账号取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onLogout(int code, Object o) {
                // On success the login state is cleared, so the page's next "init" starts a fresh
                // login through doLogin.
                switch (code) {
                    case 0:
                        mUser = null;
                        DJ_Log.d("注销成功");
                        JsMessage reloadMessage = new JsMessage();
                        reloadMessage.setSign("");
                        reloadMessage.setUserId("");
                        reloadMessage.setUsername("");
                        reloadMessage.setTimestamp("");
                        reloadMessage.setType("reload");
                        nativeAndroid.callExternalInterface("sendToJSReload", reloadMessage.toString());

                        mUser = null;
                        DJ_Log.d("切换账号成功");
                        userId = "";
                        userName = "";
                        Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(MainActivity.this, "注销失败", Toast.LENGTH_LONG).show();
                        DJ_Log.d("注销失败");
                        break;
                }

            }
        });

        nativeAndroid = new EgretNativeAndroid(this);
        message = new JsMessage();
        // The config values must be set before initialize() is called at the end of onCreate.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        // Set the egretInterface to receive messages from HTML5
        this.setExternalInterfaces();

        // If the native player fails to start, a toast is shown and onCreate returns without
        // setting a content view.
        if (!nativeAndroid.initialize("https://h5.game.example/hhxm2apk")) {
            Toast.makeText(this,
                    "Initialize native failed.", Toast.LENGTH_LONG).show();

            return;
        } else {
            setContentView(nativeAndroid.getRootFrameLayout());
        }
    }

    private void sdkInit() {
        Log.d("++++sdkInit----", "sdkInit");
    }

    private void toast(String str) {
        try {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            System.out.println("---toast---" + str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the SDK login UI. On success it stores the user, sends a "login" message to the page
     * and then checks the login on the server through doCheckLogin.
     */
    private void doLogin() {
        DJ_GameProxy.getInstance().login(this, new DJ_LoginCallBack() {
            @Override
            public void onLoginSuccess(DJ_User djUser) {
                Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                mUser = djUser;
                userId = djUser.getUserId();
                userName = djUser.getChannelUserName();
                message.setSign(userId);
                message.setUserId(userId);
                message.setUsername(userName);
                message.setTimestamp("");
                message.setType("login");
                nativeAndroid.callExternalInterface("sendToJS", message.toString());
                System.out.println("-----------登录成功1userId>>>>>--" + userId);
                System.out.println("userId: " + mUser.getUserId() + "\n" +
                        "渠道用户id:" + mUser.getChannelUserId() + "\n" +
                        "渠道用户名: " + mUser.getChannelUserName() + "\n" +
                        "登录校验地址: " + mUser.getCheckTokenUrl());
                // The server check runs after the page has already received the login message.
                doCheckLogin();
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // Failure and cancel both show the SDK's own message; they differ only in the log
                // line.
                switch (code) {
                    default: // 登陆失败
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                        DJ_Log.d("登录失败:" + msg);
                        break;
                    case 2: // 取消登陆
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                        DJ_Log.d("取消登录");
                        break;
                }
            }
        });
    }


    /**
     * Checks the cached mUser with DJ_CheckReLogin_Http and reports role data only after that
     * check succeeds.
     */
    protected void doCheckLogin() {
        if (mUser == null) {
            showToast("请先登陆");
            return;
        }
        DJ_CheckReLogin_Http checkReLogin = new DJ_CheckReLogin_Http(this);
        checkReLogin.checkLogin(mUser, new DJ_CheckAfter<String>() {
            @Override
            public void afterSuccess(String result) {
                doSetRoleData();
                showToast("验证登陆成功");
            }

            @Override
            public void afterFailed(String message, Exception e) {
                showToast("验证登陆失败");
            }
        });
    }

    /**
     * Sends a fixed role record to the SDK; the values here do not come from the game page, unlike
     * those built by sendServer.
     */
    private void doSetRoleData() {
        Map<String, String> map = new HashMap<>();
        map.put("TypeId", "1");
        map.put("RoleId", "1235698465");
        map.put("RoleName", "欧阳锋");
        map.put("RoleLevel", "11");
        map.put("ZoneId", "1358");
        map.put("ZoneName", "狂战一区");
        map.put("Balance", "3");
        map.put("Vip", "11");
        map.put("PartyId", "110");
        map.put("PartyName", "丐帮");
        map.put("Vip", "11");
        map.put("CreateTime", "1465723191");
        // Every value in the map is a string, including the numeric ones.
        DJ_GameProxy.getInstance().setRoleData(this, map);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    private void signOut() {
        // Only asks the SDK to log out; the state is cleared later in the onLogout callback of the
        // user listener.
        DJ_GameProxy.getInstance().logout(this, "注销");
    }

    @Override
    public void onStart() {
        super.onStart();
        DJ_GameProxy.getInstance().onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DJ_GameProxy.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DJ_GameProxy.getInstance().onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DJ_GameProxy.getInstance().onRestart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DJ_GameProxy.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        Log.d("CP", "onDestroy");
        // The SDK is notified before super.onDestroy() runs, while the activity is still intact.
        DJ_GameProxy.getInstance().onDestroy(this);


        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DJ_GameProxy.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DJ_GameProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        DJ_GameProxy.getInstance().onSaveInstanceState(outState);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        DJ_GameProxy.getInstance().onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DJ_GameProxy.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Handles the game's "init" request: if no user is cached, a login starts, or waits until the
     * SDK has finished initialising; otherwise the cached user is sent back.
     */
    private void init() {
        // Three outcomes: with no user and the SDK ready, log in now; with no user and the SDK not
        // ready, set isLoginWaiting so the init callback logs in; with a user, resend the cached
        // login.
        if (userId.equals("") && isInit) {
            doLogin();
        } else if (userId.equals("")) {
            isLoginWaiting = true;
        } else {
            message.setSign(userId);
            message.setUserId(userId);
            message.setUsername(userName);
            message.setTimestamp("");
            message.setType("login");
            nativeAndroid.callExternalInterface("sendToJS", message.toString());
        }
    }

    /**
     * Builds DJ_PayParams from the page's JSON and starts an SDK payment; a missing key or a
     * non-numeric "money" throws, and the catch shows a toast with the exception message instead
     * of paying.
     */
    private void pay(JSONObject jsonObject) {
        try {
            DJ_PayParams params = new DJ_PayParams();
            // The amount is multiplied by 100, so a page value of "6" becomes 600; "money" must be
            // a whole-number string, or parseInt throws.
            params.setAmount(Integer.parseInt(jsonObject.getString("money")) * 100);
            params.setProductId(jsonObject.getString("shopId"));

            params.setProductName(jsonObject.getString("goods"));
            params.setBody(jsonObject.getString("goods"));


            params.setCallBackUrl("http://h5.game.example:2689/HhXm2ApkSdkCallback");

            params.setAppOrderId(jsonObject.getString("cpOderId"));
            params.setAppExtInfo(jsonObject.getString("callbackinfo"));
            DJ_GameProxy.getInstance().startPay(this, params, new DJ_PayCallBack() {
                @Override
                public void onPayCallback(int code, String msg) {
                    // The result only produces a toast and is not passed back to the page; the
                    // default branch covers every code except 0, 2 and 3.
                    switch (code) {
                        case 0: // 支付成功
                            Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                            break;
                        default: // 支付失败
                            Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                            break;
                        case 2: // 支付取消
                            Toast.makeText(MainActivity.this, "支付取消", Toast.LENGTH_LONG).show();
                            break;
                        case 3: // 支付进行中
                            Toast.makeText(MainActivity.this, "支付进行中", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "充值失败-" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports role data to the SDK for the event code in typeId, and skips reporting while no user
     * is logged in.
     */
    private void sendServer(String typeId, JSONObject jsonObject) throws JSONException {
        Log.d("++++sendServer++", "sendServer--" + userId);


        if (userId != null && !userId.equals("")) {
            Map<String, String> map = new HashMap<>();
            map.put("TypeId", typeId);
            // getString throws JSONException if any of these keys is missing, before setRoleData
            // is called; the exception reaches the catch in the sendToNative callback.
            map.put("RoleId", jsonObject.getString("roleId"));
            map.put("RoleName", jsonObject.getString("roleName"));
            map.put("RoleLevel", jsonObject.getString("roleLevel"));
            map.put("ZoneId", jsonObject.getString("ServerId"));
            map.put("ZoneName", jsonObject.getString("ServerName"));
            // Balance, PartyId and PartyName are fixed here and are not read from the page.
            map.put("Balance", "3");
            map.put("Vip", jsonObject.getString("RoleVipLv"));
            map.put("PartyId", "110");
            map.put("PartyName", "三国");
            map.put("CreateTime", jsonObject.getString("roleCreateTime"));
            DJ_GameProxy.getInstance().setRoleData(this, map);
            Log.i(TAG, "上报游戏角色数据成功");
        }
    }

    private void setExternalInterfaces() {
        // Single entry point for page requests: the message must be a JSON object with a "type"
        // string, and types that match no branch are ignored.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("--Egret Launcher", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String type = jsonObject.getString("type");
                    Log.e("++++jsonObject++type", type + jsonObject.toString());
                    if (type.equals("createRole")) {
                        Log.d("++++createRole", "createRole");
                        // Event codes given to sendServer: "1" for createRole, "2" for levelUp and
                        // "0" for enterServer.
                        sendServer("1", jsonObject);
                    } else if (type.equals("pay")) {
                        pay(jsonObject);
                    } else if (type.equals("init")) {
                        Log.d("++++createRole", "init");
                        init();
                    } else if (type.equals("logout")) {
                        Log.d("++++logout", "init");
                        signOut();
                    } else if (type.equals("levelUp")) {
                        Log.e("++++levelUp++", "levelUp");
                        sendServer("2", jsonObject);
                    } else if (type.equals("enterServer")) {
                        Log.e("++++enterServer++", "enterServer");
                        sendServer("0", jsonObject);
                    } else if (type.equals("privacy")) {
                        // The current time is appended as a query value, so each request uses a
                        // different URL.
                        String url = "https://files.game.example/hh_res/protocol-xm2.txt?v=" + System.currentTimeMillis();
                        // The download runs on an AsyncTask thread because this callback must not
                        // block on the network.
                        new DownloadTextTask().execute(url);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The "@onError" channel is only logged and has no further effect.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get onError message: " + message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        doExit();
    }

    /**
     * The SDK decides which exit path runs: onGameExit shows this activity's own confirmation
     * dialog, and onChannelExit finishes right away after the channel's own prompt.
     */
    private void doExit() {
        DJ_GameProxy.getInstance().exit(this, new DJ_ExitCallback() {
            @Override
            public void onGameExit() { // game自带退出界面
                new AlertDialog.Builder(MainActivity.this).setTitle("游戏自带退出界面").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only this button ends the activity; the other button just closes the
                        // dialog.
                        finish();
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }

            @Override
            public void onChannelExit() {
                Toast.makeText(MainActivity.this, "由渠道退出界面退出", Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }







    /**
     * Makes a blocking GET and returns the body with line breaks removed, or whatever was read
     * before an error, which may be an empty string.
     */
    private String sendRequest(String arguments) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Allowing all operations in the thread policy lets this network call run on the
            // calling thread, including the main thread, without a StrictMode violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        StringBuilder buffer = new StringBuilder();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // The arguments are appended directly to the path, so the caller must supply any "?"
            // and encode the values.
            URL url = new URL("https://h5.game.example/sdk37/SdkSendData" + arguments);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connecting and reading each time out after 8000 ms, and either timeout is caught
            // below like any other failure.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            InputStream in = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            System.out.println("-----sendhttp----" + buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return buffer.toString();
    }








    /**
     * Fetches a text file off the main thread and shows it in an alert dialog on the main thread.
     */
    private class DownloadTextTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // If the download throws, this empty string is returned and the dialog opens with an
            // empty message.
            String result = "";
            try {
                // Download the text file from the given URL
                result = downloadTextFromUrl(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the dialog can be built here.
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("隐私协议")
                    .setMessage(result)
                    .setPositiveButton("确定", null)
                    .show();
        }

        /**
         * Reads the whole response line by line and adds a newline after each line so that line
         * breaks are kept; IO errors are passed to the caller after the stream is closed.
         */
        private String downloadTextFromUrl(String urlStr) throws IOException {
            String result = "";
            InputStream inputStream = null;
            try {
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                result = stringBuilder.toString();

            } finally {
                if (inputStream != null) {
                    // Only the input stream is closed; the connection object is not disconnected
                    // here.
                    inputStream.close();
                }
            }
            return result;
        }
    }

}
