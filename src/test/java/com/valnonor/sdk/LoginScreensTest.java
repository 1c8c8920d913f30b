/*
 * Drives the SDK's login screens end to end under Robolectric. Each test opens LoginActivity
 * through the manager, fills and clicks its tab forms, and then checks toasts, the OnLoginListener
 * record, the saved-account store and which activity starts next. The server object holds
 * registered accounts, an SMS log, canned answers and notice and real-name switches, and it
 * answers the SDK's requests; Await polls until background work shows on screen. setUp builds a
 * fresh game activity and waits for the SDK to initialise. Every successful login ends in
 * TrumpetActivity, which nextTrumpet picks up. Tests share static SDK state such as
 * ValnonorSDKAppService.userInfo and isQuickLogin, so setUp resets isQuickLogin.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnonor.sdk.db.UserDao;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.AnnouncementDialog;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.IdentifyDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServerStandIn;
import standin.StandInServer;
import testsupport.Await;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Created anew for each test; accounts registered on it and its flags decide how the SDK's
     * requests are answered.
     */
    private GameServerStandIn server;
    private Sdk.Game game;
    private ValnonorSDKManager manager;
    /**
     * Every listener callback appends one string here. Tests wait for it to become non-empty and
     * compare its text, so the format and order of entries matter.
     */
    private final List<String> results = new ArrayList<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack callBack) {
            // Format is "success <username> <sign> <logintime>", compared whole in the sub-account
            // test.
            results.add("success " + callBack.username + " " + callBack.sign + " " + callBack.logintime);
        }

        @Override
        public void loginError(LoginErrorMsg errorMsg) {
            // Format is "error <code> <msg>", for example "error -2" plus the message for a wrong
            // password.
            results.add("error " + errorMsg.code + " " + errorMsg.msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        Sdk.newProcess();
        server = new GameServerStandIn();
        StandInServer.start();
        game = Robolectric.buildActivity(Sdk.Game.class).setup().get();
        // commit() writes synchronously, unlike apply(), so the value is stored before the SDK is
        // created on the next line.
        game.getSharedPreferences("user_setting", 0).edit().putBoolean("isprivacy", false).commit();
        // The init callback adds "init". The test waits for it and then clears the list, so
        // results holds only what the test itself causes.
        manager = ValnonorSDKManager.getInstance(game, () -> results.add("init"));
        Await.until("init", () -> results.contains("init"));
        results.clear();
        ValnonorSDKAppService.isQuickLogin = false; // saved accounts wait for a tap, but where a test says otherwise
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric only records started activities, so the intent from showLogin is built into a
     * live LoginActivity by hand. The quick-register username is filled in later, so the method
     * waits for it; a test reading that field earlier would see it empty.
     */
    private LoginActivity openLogin() throws InterruptedException {
        manager.showLogin(game, listener);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Await.until("the random account", () -> !quickField(login, "et_username").getText().toString().isEmpty());
        return login;
    }

    /**
     * Ids are found by name at runtime through MResource. The unchecked cast takes effect at the
     * caller's assignment, so a wrong view type throws ClassCastException there.
     */
    private static <T extends View> T view(View root, String id) {
        @SuppressWarnings("unchecked")
        T found = (T) root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
        return found;
    }

    private static EditText quickField(LoginActivity login, String id) {
        // getRootView() is the form itself while it is detached and the window's decor view while
        // it sits in the frame. The frame holds one form at a time, so shared ids such as
        // et_username still resolve to this form.
        return view(LoginActivity.getQuickRegisterView(login).getRootView(), id);
    }

    private static View ordinary(LoginActivity login, String id) {
        return view(LoginActivity.getOrdinaryLoginView(login).getRootView(), id);
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Only the most recent toast is returned, so each assertion follows directly after the action
     * that shows it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private TrumpetActivity nextTrumpet() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes entries as it reads them, so any other activity started before the sub-account
        // screen is skipped and lost.
        Intent[] next = new Intent[1];
        Await.until("the sub-account screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(TrumpetActivity.class.getName()));
        TrumpetActivity trumpet = Robolectric.buildActivity(TrumpetActivity.class, next[0]).setup().get();
        // The list is filled in the background; waiting for at least one row keeps callers from
        // seeing an empty adapter.
        Await.until("the sub-accounts", () -> trumpet.listView.getAdapter().getCount() > 0);
        return trumpet;
    }

    private void accountLogin(LoginActivity login, String user, String password) {
        ((RadioGroup) view(login.getWindow().getDecorView(), "RadG")).check(MResource.getIdByName(login, "id", "rad2"));
        type(ordinary(login, "et_username"), user);
        type(ordinary(login, "et_password"), password);
        ordinary(login, "sumbit").performClick();
    }

    @Test
    public void showLoginOpensTheFourTabsAndWithoutNetworkTurnsQuickLoginOff() throws Exception {
        // Set after setUp's reset so that the login intent carries isShowQuikLogin true.
        ValnonorSDKAppService.isQuickLogin = true;
        LoginActivity login = openLogin();
        for (String tab : new String[]{"rad1", "rad2", "rad3", "rad4"}) {
            assertEquals(View.VISIBLE, view(login.getWindow().getDecorView(), tab).getVisibility());
        }
        assertTrue(login.getIntent().getBooleanExtra("isShowQuikLogin", false));

        // With no active network, showLogin shows the network toast and still starts the login,
        // but with quick login off even though isQuickLogin is true.
        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.showLogin(game, listener);
        assertEquals("网络连接错误，请检查查网络连接!", toast());
        // The default of true makes the check fail if the extra is missing entirely.
        assertFalse(shadowOf(app()).getNextStartedActivity().getBooleanExtra("isShowQuikLogin", true));
    }

    @Test
    public void tabsSwitchTheFormAndEnlargeTheChosenTab() throws Exception {
        LoginActivity login = openLogin();
        FrameLayout frame = view(login.getWindow().getDecorView(), "frame");
        // Before any tab is chosen, the game-box form is the one shown.
        assertEquals(LoginActivity.getGameBoxView(login).getRootView(), frame.getChildAt(0));
        // The order starts with rad2, so the first check changes the shown form away from the game
        // box, and it ends back on rad1.
        String[] tabs = {"rad2", "rad3", "rad4", "rad1"};
        View[] forms = {LoginActivity.getOrdinaryLoginView(login).getRootView(), LoginActivity.getPhoneLoginView(login).getRootView(),
                LoginActivity.getQuickRegisterView(login).getRootView(), LoginActivity.getGameBoxView(login).getRootView()};
        for (int i = 0; i < tabs.length; i++) {
            LoginActivity.getRadioGroup(login).check(MResource.getIdByName(login, "id", tabs[i]));
            assertEquals(1, frame.getChildCount());
            assertEquals(forms[i], frame.getChildAt(0));
            RadioButton chosen = view(login.getWindow().getDecorView(), tabs[i]);
            // Dividing the pixel text size by scaledDensity gives sp: 16 for the chosen tab. (i +
            // 1) % 4 picks its neighbour, for example i = 3 gives rad2, which must be back at 14.
            assertEquals(16f, chosen.getTextSize() / login.getResources().getDisplayMetrics().scaledDensity, 0.01);
            RadioButton other = view(login.getWindow().getDecorView(), tabs[(i + 1) % 4]);
            assertEquals(14f, other.getTextSize() / login.getResources().getDisplayMetrics().scaledDensity, 0.01);
        }
    }

    @Test
    public void accountLoginChecksTheFormLogsInAndOpensTheSubAccounts() throws Exception {
        server.register("alice", "secret1");
        LoginActivity login = openLogin();
        // Empty fields are refused before any request is made, so these toasts can be checked
        // without waiting.
        accountLogin(login, "alice", "");
        assertEquals("请输入密码", toast());
        accountLogin(login, "", "secret1");
        assertEquals("请输入用户名", toast());

        accountLogin(login, "alice", "wrong");
        Await.until("the refusal", () -> !results.isEmpty());
        // A wrong password reaches the listener as code -2, and the same message appears as a
        // toast; the account is not saved.
        assertEquals("[error -2 密码错误]", results.toString());
        assertEquals("密码错误", toast());
        assertFalse(UserDao.getInstance(login).contains("alice"));

        accountLogin(login, "alice", "secret1");
        TrumpetActivity trumpet = nextTrumpet();
        // Success finishes the login screen and stores exactly one entry holding the password that
        // was used.
        assertTrue(login.isFinishing());
        assertEquals(1, UserDao.getInstance(login).getUsers().size());
        assertEquals("secret1", UserDao.getInstance(login).getLastUser().password);
        assertEquals("alice", ValnonorSDKAppService.userInfo.username);
        assertEquals("alice", ((TextView) view(trumpet.getWindow().getDecorView(), "trumpet_username")).getText().toString());
    }

    @Test
    public void savedAccountsFillTheFormListWithTheirTimeAndCanBeDeleted() throws Exception {
        // Saved in this order, so alice is the last user. The times are 3600 apart.
        UserDao.getInstance(game).save("bob", "bobpass", "1700000000");
        UserDao.getInstance(game).save("alice", "alicepass", "1700003600");
        ValnonorSDKAppService.isQuickLogin = false;
        LoginActivity login = openLogin();
        // The saved account fills the form in the background, so the test waits for the password
        // to appear.
        Await.until("the last account", () -> "alicepass".equals(((EditText) ordinary(login, "et_password")).getText().toString()));
        assertEquals("alice", ((EditText) ordinary(login, "et_username")).getText().toString());
        // With saved accounts, the ordinary form replaces the game box as the first one shown.
        assertEquals(LoginActivity.getOrdinaryLoginView(login).getRootView(), ((FrameLayout) view(login.getWindow().getDecorView(), "frame")).getChildAt(0));

        ordinary(login, "iv_userselect").performClick();
        ListView list = view(LoginActivity.getOrdinaryLoginView(login).popupWindow.getContentView(), "lv_pw");
        assertEquals(2, list.getAdapter().getCount());
        View bobRow = list.getAdapter().getView(1, null, list);
        assertEquals("bob", ((TextView) view(bobRow, "tv_username")).getText().toString());
        // Only a fixed prefix and the start of the formatted date are compared, so the time of
        // day, which depends on the time zone, does not affect the test.
        assertTrue(((TextView) view(bobRow, "time")).getText().toString().startsWith("最后登录:  2023-11-1"));
        // Picking row 1 copies that account's name and password into the form.
        list.performItemClick(bobRow, 1, 1);
        assertEquals("bob", ((EditText) ordinary(login, "et_username")).getText().toString());
        assertEquals("bobpass", ((EditText) ordinary(login, "et_password")).getText().toString());

        ordinary(login, "iv_userselect").performClick();
        // Deleting removes bob from the store and clears the name field; the listener is not
        // called.
        view(list.getAdapter().getView(1, null, list), "ib_delete").performClick();
        assertFalse(UserDao.getInstance(login).contains("bob"));
        assertEquals("", ((EditText) ordinary(login, "et_username")).getText().toString());
        assertTrue(results.isEmpty());

        ValnonorSDKAppService.isQuickLogin = true; // a saved account then logs in by itself
        // Registered so the saved alice credentials are accepted. With isQuickLogin on, openLogin
        // then leads to the sub-account screen without a tap.
        server.register("alice", "alicepass");
        openLogin();
        nextTrumpet();
        assertEquals("alice", ValnonorSDKAppService.userInfo.username);
    }

    @Test
    public void quickRegistrationCreatesTheOfferedAccountAndLogsIn() throws Exception {
        LoginActivity login = openLogin();
        String offered = quickField(login, "et_username").getText().toString();
        // The offered name is "vn" followed by six digits.
        assertTrue(offered.matches("vn\\d{6}"));
        view(LoginActivity.getQuickRegisterView(login).getRootView(), "sumbit").performClick();
        view(LoginActivity.getQuickRegisterView(login).getRootView(), "sumbit").performClick(); // a double tap registers once
        nextTrumpet();
        // No "name taken" toast shows that the second tap did not send a second registration.
        assertFalse(ShadowToast.showedToast("用户名已存在"));
        assertEquals(offered, ValnonorSDKAppService.userInfo.username);
        // The event log must record the quick registration as successful.
        assertTrue(com.bytedance.applog.AppLog.events.contains("register quickregister true"));

        LoginActivity again = openLogin();
        // Offering a name that is already registered is refused with the "name taken" toast.
        quickField(again, "et_username").setText(offered);
        view(LoginActivity.getQuickRegisterView(again).getRootView(), "sumbit").performClick();
        Await.until("the refusal", () -> "用户名已存在".equals(toast()));
    }

    @Test
    public void phoneRegistrationSendsTheCodeAndRegistersWithIt() throws Exception {
        LoginActivity login = openLogin();
        View form = LoginActivity.getPhoneLoginView(login).getRootView();
        type(view(form, "et_phone"), "13800000001");
        type(view(form, "et_password"), "phonepass");
        // One click on iv_agree is enough to get the agreement refusal, so agreement starts
        // switched on; the later click turns it back on.
        view(form, "iv_agree").performClick();
        view(form, "btn_get_identifycode").performClick();
        type(view(form, "et_yzm"), "000000");
        view(form, "sumbit").performClick();
        assertEquals("请先同意用户隐私协议", toast());
        view(form, "iv_agree").performClick();

        view(form, "btn_get_identifycode").performClick();
        // The code request lands in the server's SMS log, and the button is disabled with a
        // countdown starting at 60s.
        Await.until("the code", () -> !server.smsLog.isEmpty());
        Await.until("the countdown", () -> !view(form, "btn_get_identifycode").isEnabled());
        assertEquals("60s", ((TextView) view(form, "btn_get_identifycode")).getText().toString());
        // The "000000" typed earlier does not match the code that was sent.
        view(form, "sumbit").performClick();
        Await.until("the wrong code", () -> "验证码错误".equals(toast()));

        // The code is the second space-separated word of the latest SMS log entry.
        type(view(form, "et_yzm"), server.smsLog.get(server.smsLog.size() - 1).split(" ")[1]);
        view(form, "sumbit").performClick();
        view(form, "sumbit").performClick(); // a double tap registers once
        nextTrumpet();
        assertFalse(ShadowToast.showedToast("此手机号已经注册过!"));
        assertEquals("13800000001", ValnonorSDKAppService.userInfo.username);

        LoginActivity again = openLogin();
        View second = LoginActivity.getPhoneLoginView(again).getRootView();
        type(view(second, "et_phone"), "13800000001");
        // Asking for a code for a phone that is already registered is refused before any code is
        // sent.
        view(second, "btn_get_identifycode").performClick();
        Await.until("the refusal", () -> "此手机号已经注册过".equals(toast()));
    }

    @Test
    public void theGameBoxHandsBackAnAccountOrItsDownloadPageOpens() throws Exception {
        server.register("boxuser", "boxpass");
        LoginActivity login = openLogin();
        // Without the box package installed, tapping opens its download page as an ACTION_VIEW
        // intent.
        view(LoginActivity.getGameBoxView(login).getRootView(), "jump_box").performClick();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://sdk2.gamebox.example/cdcloud/welcome/box?ag=demo", download.getDataString());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.lizisy.gamebox";
        // Once the package is installed, the same tap asks its quick-login activity for a result
        // with request code 9629.
        shadowOf(app().getPackageManager()).installPackage(box);
        view(LoginActivity.getGameBoxView(login).getRootView(), "jump_box").performClick();
        ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.lizisy.gamebox.ui.activity.QuickLoginActivity", ask.intent.getComponent().getClassName());
        assertEquals(9629, ask.requestCode);
        // The answer carries name and password as Base64 without line breaks under "u" and "p";
        // the SDK decodes them and logs in.
        Intent answer = new Intent().putExtra("u", Base64.encodeToString("boxuser".getBytes("UTF-8"), Base64.NO_WRAP))
                .putExtra("p", Base64.encodeToString("boxpass".getBytes("UTF-8"), Base64.NO_WRAP));
        shadowOf(login).receiveResult(ask.intent, 9629, answer);
        nextTrumpet();
        assertEquals("boxuser", ValnonorSDKAppService.userInfo.username);
    }

    @Test
    public void forgotPasswordAgreementAndPrivacyOpenTheirPages() throws Exception {
        LoginActivity login = openLogin();
        // Each row pairs a link id with its page title and URL. Row i is clicked in forms[i]:
        // forget in the ordinary form, the agreement in quick register, privacy in the phone form.
        String[][] links = {{"forget", "忘记密码", "http://sdk2.gamesdk.example/sdkapicoupon/user/forget"},
                {"tv_user_aggrement", "用户协议", "http://sdk2.demogame.example/sdkapicoupon/Agreement/xieyi"},
                {"tv_user_aggrement1", "隐私政策", "https://www.demogame.example/ysxy.html"}};
        View[] forms = {LoginActivity.getOrdinaryLoginView(login).getRootView(), LoginActivity.getQuickRegisterView(login).getRootView(),
                LoginActivity.getPhoneLoginView(login).getRootView()};
        for (int i = 0; i < links.length; i++) {
            view(forms[i], links[i][0]).performClick();
            Intent page = shadowOf(login).getNextStartedActivity();
            FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
            assertEquals(links[i][1], ((TextView) view(web.getWindow().getDecorView(), "tv_charge_title")).getText().toString());
            assertEquals(links[i][2], shadowOf((android.webkit.WebView) view(web.getWindow().getDecorView(), "wv_content")).getLastLoadedUrl());
            // The back button finishes the web page.
            view(web.getWindow().getDecorView(), "tv_back").performClick();
            assertTrue(web.isFinishing());
        }
    }

    private IdentifyDialog identifyDialogAfterLogin(String user) throws Exception {
        server.register(user, "secret1");
        // Set before login, so the dialog appears after a successful login and the sub-account
        // screen waits for it.
        server.realNameRequired = true;
        LoginActivity login = openLogin();
        accountLogin(login, user, "secret1");
        Await.until("the real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        return (IdentifyDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRealNameCheckRefusesEmptyFieldsSendsAGoodPairAndGoesOn() throws Exception {
        IdentifyDialog dialog = identifyDialogAfterLogin("carol");
        // The cancel button is shown while the check is not forced.
        assertEquals(View.VISIBLE, dialog.cancelButton.getVisibility());
        dialog.confirmButton.performClick();
        assertEquals("请填写真实姓名", toast());
        dialog.usernameInput.setText("张三");
        dialog.confirmButton.performClick();
        assertEquals("请填写身份证号", toast());
        dialog.identifyInput.setText("12345");
        dialog.confirmButton.performClick();
        // Both fields are filled, so the request goes out and the server refuses the malformed ID
        // number.
        Await.until("the refusal", () -> "姓名或身份证号码有误".equals(toast()));
        dialog.identifyInput.setText("11010519491231002X");
        // A non-JSON answer gives the server-error toast; clearing the answers afterwards lets the
        // next attempt through.
        server.answers.put("user/realname", "<html>busy</html>");
        dialog.confirmButton.performClick();
        Await.until("the failure", () -> "服务器内部错误，请您联系客服".equals(toast()));
        server.answers.clear();
        dialog.confirmButton.performClick();
        nextTrumpet();
        assertFalse(dialog.isShowing());
        // A passed check sets realNameType to 1 and moves on to the sub-accounts.
        assertEquals(1, ValnonorSDKAppService.realNameType);

        IdentifyDialog later = identifyDialogAfterLogin("dave");
        // Cancelling skips the check and the login carries on.
        later.cancelButton.performClick();
        nextTrumpet();
        assertFalse(later.isShowing());

        server.realNameForced = true;
        // When forced, the cancel button is GONE, so the dialog cannot be skipped.
        assertEquals(View.GONE, identifyDialogAfterLogin("erin").cancelButton.getVisibility());
    }

    @Test
    public void aNoticeIsShownUntilItIsClosedAndThenMarkedRead() throws Exception {
        server.register("alice", "secret1");
        server.publishNotice("今晚维护");
        LoginActivity login = openLogin();
        accountLogin(login, "alice", "secret1");
        // The notice is a fragment tagged with its class name.
        Await.until("the notice", () -> login.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName()) != null);
        AnnouncementDialog notice = (AnnouncementDialog) login.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName());
        assertEquals("今晚维护", notice.contentText.getText().toString());
        // peek leaves the queue untouched and shows that nothing has started while the notice is
        // open.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        notice.closeButton.performClick();
        nextTrumpet();

        LoginActivity again = openLogin(); // read: straight on
        accountLogin(again, "alice", "secret1");
        nextTrumpet();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName()));

        for (String answer : new String[]{"<html>busy</html>", "{\"code\":1,\"data\":\"{}\"}"}) { // no notice, or one without its fields
            // The canned answer replaces the server's notice reply. Login must still reach the
            // sub-accounts in both cases.
            server.answers.put("notice/get", answer);
            accountLogin(openLogin(), "alice", "secret1");
            nextTrumpet();
        }
    }

    @Test
    public void subAccountsAreListedAddedByTheNameRuleAndLoggedInAs() throws Exception {
        server.register("alice", "secret1");
        LoginActivity login = openLogin();
        accountLogin(login, "alice", "secret1");
        TrumpetActivity trumpet = nextTrumpet();
        // A fresh account has one sub-account, listed by its default name.
        assertEquals(1, trumpet.dataList.size());
        assertEquals("小号1", ((TextView) trumpet.listView.getAdapter().getView(0, null, trumpet.listView)).getText().toString());

        // Each row holds a name and its expected toast; null means accepted. The blank name is
        // refused as empty, nine characters exceed the limit of eight, and seven are accepted.
        String[][] names = {{"   ", "昵称不能为空"}, {"ninechars", "昵称长度不能超过8位"}, {"七个字的名字啊", null}};
        for (String[] name : names) {
            view(trumpet.getWindow().getDecorView(), "trumpet_add").performClick();
            AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(add).getView()).setText(name[0]);
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper's queued work makes the toast appear before it is compared.
            shadowOf(Looper.getMainLooper()).idle();
            if (name[1] != null) assertEquals(name[1], toast());
        }
        Await.until("the new list", () -> trumpet.dataList.size() == 2);
        assertEquals("添加成功", toast());

        // Position 1 is the sub-account just added. Its name, sign and login time must be what the
        // listener reports, and the login also starts a service with a login_success extra.
        trumpet.listView.performItemClick(null, 1, 1);
        Await.until("the login", () -> !results.isEmpty());
        String sub = trumpet.dataList.get(1).getUsername();
        assertEquals("success " + sub + " " + trumpet.dataList.get(1).getSign() + " " + trumpet.dataList.get(1).getLogin_time(), results.get(0));
        assertTrue(ValnonorSDKAppService.isLoggedIn);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals("login_success", service.getStringExtra("login_success"));
        assertTrue(trumpet.isFinishing());

        // With the session ended, a sub-account screen built without an intent lists nothing. The
        // test adds a row by hand, and picking it is refused: the screen finishes and
        // LoginActivity opens again.
        server.endSession("alice"); // a refused one: the message, and login again
        TrumpetActivity refused = Robolectric.buildActivity(TrumpetActivity.class).setup().get();
        Await.until("the list", () -> refused.dataList.isEmpty());
        refused.dataList.add(trumpet.dataList.get(0));
        refused.listView.performItemClick(null, 0, 0);
        Await.until("the refusal", () -> refused.isFinishing());
        assertEquals("登录已失效, 请重新登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The finish button also returns to the login screen.
        view(refused.getWindow().getDecorView(), "trumpet_finish").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
