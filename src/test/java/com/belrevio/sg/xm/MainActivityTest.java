/*
 * Robolectric tests of the launched activity, each run on a fresh launch from Host.launch against
 * the stub SDK's singleton DJ_GameProxy. That stub's appInit clears the account, exit choice and
 * pay answer left by earlier tests, and the first test expects appInit as the launch's first SDK
 * call. A test first sets what the user would give at the SDK's screens through the singleton's
 * public fields or setPayCode, which must come after the launch or appInit wipes them. It then
 * plays the page with Host.send, which runs the main looper and background tasks until idle. Last,
 * it checks the page messages, SDK log lines, toasts and dialogs that the stubs and Robolectric's
 * shadows record.
 */
package com.belrevio.sg.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_User;

import fileserver.FileServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The login message the page expects for the account set in login(): sign and userId both
     * carry the user id, and timestamp is empty.
     */
    private static final String ALICE_LOGIN = "sendToJS {\"sign\":\"u1001\",\"userId\":\"u1001\",\"username\":\"Alice\",\"timestamp\":\"\",\"type\":\"login\"}";
    private static final String RELOAD = "sendToJSReload {\"sign\":\"\",\"userId\":\"\",\"username\":\"\",\"timestamp\":\"\",\"type\":\"reload\"}";
    /**
     * Starts mid-object, so a test prefixes it with an opening brace and a type key.
     */
    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"5\",\"ServerId\":\"7\",\"ServerName\":\"S7\",\"RoleVipLv\":\"2\",\"roleCreateTime\":\"1700000000\"}";
    /**
     * Left open without money and the closing brace, so each test appends its own money value.
     */
    private static final String PAY = "{\"type\":\"pay\",\"shopId\":\"gem60\",\"goods\":\"60 gems\",\"cpOderId\":\"o-1\",\"callbackinfo\":\"r1\",";

    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private ActivityController<? extends Activity> app;
    private final DJ_GameProxy sdk = DJ_GameProxy.getInstance();

    @Before
    public void launch() throws Exception {
        app = Host.launch();
    }

    private void login() throws Exception {
        // Set after the launch, because appInit clears signInAccount; the stub's login then signs
        // in this account and the token check accepts it, as long as it is still signed in when
        // the posted answer runs.
        sdk.signInAccount = new DJ_User("u1001", "c1001", "Alice", "");
        Host.send("{\"type\":\"init\"}");
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so use it only after at least one message
     * is expected.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    private static long count(List<String> messages, String prefix) {
        return messages.stream().filter(m -> m.startsWith(prefix)).count();
    }

    @Test
    public void startShowsThePlayerAndRegistersTheBridge() {
        Activity activity = app.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertEquals("appInit", Host.sdk().get(0));
        // The stub's callFromPage throws NullPointerException for a name nobody registered, so
        // this call also proves the activity registered @onError.
        EgretNativeAndroid.callFromPage("@onError", "boom");
        assertEquals("Native get onError message: boom", last(Host.logs("MainActivity")));
    }

    @Test
    public void initLogsInThenReportsRolesAfterTheTokenCheck() throws Exception {
        login();
        assertEquals(List.of(ALICE_LOGIN), Host.page());
        // These role values match nothing the page sent; they are the fixed report made after the
        // token check succeeds. The stub prints a TreeMap, so keys come sorted and the string is
        // stable.
        assertEquals("setRoleData {Balance=3, CreateTime=1465723191, PartyId=110, PartyName=丐帮, RoleId=1235698465, "
                + "RoleLevel=11, RoleName=欧阳锋, TypeId=1, Vip=11, ZoneId=1358, ZoneName=狂战一区}", last(Host.sdk()));
        assertEquals("验证登陆成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initBeforeTheSdkIsReadyLogsInOnceItIs() throws Exception {
        // A second activity is created, and callFromPage goes to the player made last, so the init
        // is handled before that start's init success has run; the page must still get exactly one
        // login.
        Robolectric.buildActivity(MainActivity.class).create();
        login();
        assertEquals(List.of(ALICE_LOGIN), Host.page());
    }

    @Test
    public void payStartsTheSdkPaymentInHundredths() throws Exception {
        Host.send(PAY + "\"money\":\"6\"}");
        // Money 6 becomes amount 600: 6 × 100 in hundredths. The toast below is 支付失败 because
        // appInit left the stub's pay code at 1.
        assertEquals("startPay amount=600 productId=gem60 productName=60 gems body=60 gems "
                + "callBackUrl=http://h5.game.example:2689/HhXm2ApkSdkCallback appOrderId=o-1 appExtInfo=r1", last(Host.sdk()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleReportsCarryTheirTypeId() throws Exception {
        login();
        // enterServer, createRole and levelUp give TypeId 0, 1 and 2; Balance, PartyId and
        // PartyName stay fixed while the rest come from ROLE.
        Host.send("{\"type\":\"enterServer\"," + ROLE);
        assertEquals("setRoleData {Balance=3, CreateTime=1700000000, PartyId=110, PartyName=三国, RoleId=r1, "
                + "RoleLevel=5, RoleName=Hero, TypeId=0, Vip=2, ZoneId=7, ZoneName=S7}", last(Host.sdk()));
        Host.send("{\"type\":\"createRole\"," + ROLE);
        assertTrue(last(Host.sdk()).contains("TypeId=1"));
        Host.send("{\"type\":\"levelUp\"," + ROLE);
        assertTrue(last(Host.sdk()).contains("TypeId=2"));
    }

    @Test
    public void logoutReloadsThePageAndTheNextInitLogsInAfresh() throws Exception {
        login();
        Host.send("{\"type\":\"logout\"}");
        assertEquals(RELOAD, last(Host.page()));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // The logout left nobody signed in, so this new account is what the next init's login
        // signs in.
        sdk.signInAccount = new DJ_User("u2002", "c2002", "Bob", "");
        Host.send("{\"type\":\"init\"}");
        assertTrue(last(Host.page()).contains("\"userId\":\"u2002\""));
    }

    @Test
    public void switchAccountReloadsThenLogsInTheNewAccount() throws Exception {
        login();
        sdk.switchAccount(new DJ_User("u2002", "c2002", "Bob", ""));
        List<String> page = Host.page();
        // Index 0 is Alice's first login, 1 the reload, 2 the new account's login.
        assertEquals(RELOAD, page.get(1));
        assertEquals("sendToJS {\"sign\":\"u2002\",\"userId\":\"u2002\",\"username\":\"Bob\",\"timestamp\":\"\",\"type\":\"login\"}", page.get(2));
        assertEquals("切换账号成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyShowsTheServedTextWithItsLineBreaks() throws Exception {
        // FileServer maps an https URL's path under the served root, so the privacy text must lie
        // at hh_res/protocol-xm2.txt.
        File text = new File(files.newFolder("hh_res"), "protocol-xm2.txt");
        Files.writeString(text.toPath(), "第一条\n第二条");
        FileServer.serve(files.getRoot().getPath());
        Host.send("{\"type\":\"privacy\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私协议", shadowOf(dialog).getTitle());
        // Each line comes back followed by a newline, so two lines give a trailing one:
        // "第一条\n第二条\n".
        assertEquals("第一条\n第二条\n", shadowOf(dialog).getMessage());
    }

    @Test
    public void backShowsTheGameExitWhoseConfirmFinishes() throws Exception {
        app.get().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("游戏自带退出界面", shadowOf(dialog).getTitle());
        // With channelExit false the stub calls onGameExit, which shows this dialog. Its negative
        // button confirms, and settle runs whatever the click queued before isFinishing is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle(null);
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        app.pause().stop().destroy();
        List<String> log = Host.sdk();
        // Only the last three entries are compared, since launch and earlier lifecycle calls
        // logged before them.
        assertEquals(List.of("onPause", "onStop", "onDestroy"), log.subList(log.size() - 3, log.size()));
    }

    @Test
    public void loginFailsWithoutAnAccount() throws Exception {
        Host.send("{\"type\":\"init\"}");
        // appInit left signInAccount null, so the stub's login fails with this exact message,
        // shown as the toast.
        assertEquals("登录失败: 没有账号", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.page().isEmpty());
    }

    @Test
    public void tokenCheckRefusesAnAccountSignedOutBeforeItsAnswer() throws Exception {
        sdk.signInAccount = new DJ_User("u1001", "c1001", "Alice", "");
        // Called without settling, so the token check's answer stays posted on the main looper.
        // The logout below signs the user out first, and when settle runs the answer it finds
        // nobody signed in and refuses.
        EgretNativeAndroid.callFromPage("sendToNative", "{\"type\":\"init\"}");
        Host.send("{\"type\":\"logout\"}");
        assertEquals("验证登陆失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Host.sdk(), "setRoleData"));
    }

    @Test
    public void initWithACachedUserReplaysTheLogin() throws Exception {
        login();
        sdk.signInAccount = null;
        // signInAccount is null here, so the stub's login would fail; the second login message
        // must come from the user the activity kept from the first login.
        Host.send("{\"type\":\"init\"}");
        assertEquals(List.of(ALICE_LOGIN, ALICE_LOGIN), Host.page());
    }

    @Test
    public void payToastFollowsTheSdkAnswer() throws Exception {
        int[] codes = {0, 2, 3};
        String[] toasts = {"支付成功", "支付取消", "支付进行中"};
        for (int i = 0; i < codes.length; i++) {
            // The pay code persists for the rest of the test, since appInit runs only at the
            // launch.
            sdk.setPayCode(codes[i]);
            Host.send(PAY + "\"money\":\"6\"}");
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void payWithAMissingKeyOrANonIntegerMoneyFailsWithoutTheSdk() throws Exception {
        Host.send("{\"type\":\"pay\",\"money\":\"6\"}");
        // The message after the dash is org.json's own text for a missing key.
        assertEquals("充值失败-No value for shopId", ShadowToast.getTextOfLatestToast());
        Host.send(PAY + "\"money\":\"6.5\"}");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("充值失败-"));
        assertEquals(0, count(Host.sdk(), "startPay"));
    }

    @Test
    public void roleReportNeedsALoginAndEveryKey() throws Exception {
        Host.send("{\"type\":\"levelUp\"," + ROLE);
        assertEquals(0, count(Host.sdk(), "setRoleData"));
        login();
        Host.send("{\"type\":\"levelUp\",\"roleId\":\"r1\"}");
        // The one setRoleData is the fixed report after login's token check; the levelUp missing
        // keys adds none.
        assertEquals(1, count(Host.sdk(), "setRoleData"));
    }

    @Test
    public void logoutWithNobodySignedInFails() throws Exception {
        Host.send("{\"type\":\"logout\"}");
        // With nobody signed in the stub answers onLogout with code 1, which must give this toast
        // and no reload.
        assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.page().isEmpty());
    }

    @Test
    public void switchAccountFailsWhenSignedOutAndCancels() throws Exception {
        sdk.switchAccount(new DJ_User("u2002", "c2002", "Bob", ""));
        // Code 1 from the stub, because nobody is signed in yet.
        assertEquals("切换账号失败", ShadowToast.getTextOfLatestToast());
        login();
        // A null account means the user cancelled: code 2, and the page gets no reload or login.
        sdk.switchAccount(null);
        assertEquals("切换账号取消", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(ALICE_LOGIN), Host.page());
    }

    @Test
    public void channelExitFinishesWithItsToast() {
        // Set after the launch, since appInit resets channelExit; the stub then calls
        // onChannelExit.
        sdk.channelExit = true;
        app.get().onBackPressed();
        assertEquals("由渠道退出界面退出", ShadowToast.getTextOfLatestToast());
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void privacyDownloadFailingShowsAnEmptyDialog() throws Exception {
        // The folder is served but holds no hh_res file, so the stub answers 404 and the dialog's
        // message is empty.
        FileServer.serve(files.getRoot().getPath());
        Host.send("{\"type\":\"privacy\"}");
        assertEquals("", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void malformedOrUnknownPageMessagesGetNoAnswer() throws Exception {
        // Malformed JSON, an unknown type and a missing type must each end with no page message
        // and no toast.
        Host.send("{\"type\":");
        Host.send("{\"type\":\"unknown\"}");
        Host.send("{\"money\":\"6\"}");
        assertTrue(Host.page().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
