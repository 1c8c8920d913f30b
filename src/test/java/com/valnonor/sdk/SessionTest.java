/*
 * Robolectric tests cover what happens during a logged-in session. They check role reporting, the
 * float button and its logout, the logout record from showdialog, the service's login check and
 * heartbeat with the stop on -2, the real-name dialog and the phone-binding form. Tests log in
 * through Sdk.loggedIn against a fresh GameServerStandIn. Timed steps are driven by idling the
 * main looper for set durations, while background threads are awaited or slept through.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lqua.speedlib.AiShouYou;
import com.valnonor.sdk.ui.PhoneBindingActivity;
import com.valnonor.sdk.ui.StopDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.HttpUtil;
import com.valnonor.sdk.util.LocalStore;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.IdentifyDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameServerStandIn;
import standin.StandInServer;
import testsupport.Await;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private GameServerStandIn server;
    private Sdk.Game game;
    /**
     * Logout callbacks are appended here so that tests can count them.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Sdk.newProcess();
        server = new GameServerStandIn();
        StandInServer.start();
        game = Robolectric.buildActivity(Sdk.Game.class).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Lists views added through the game's WindowManager, which is how the float button's
     * appearance and removal are counted.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    /**
     * Starts the service with the same login_success extra the SDK itself sends after login or a
     * refused payment.
     */
    private ServiceController<ValnonorSDKAppService> startService() {
        Intent start = new Intent(game, ValnonorSDKAppService.class).putExtra("login_success", "login_success");
        return Robolectric.buildService(ValnonorSDKAppService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void theRoleIsReportedAndKeptOnlyWhenLoggedIn() throws Exception {
        ValnonorSDKManager manager = ValnonorSDKManager.getInstance(game, null);
        // Before login, the role is refused with a toast and nothing reaches the server.
        manager.setRoleDate(game, "r1", "勇者", "12", "s1", "一区", new JSONObject().put("vip", 3));
        assertEquals("请先登录!", toast());
        assertTrue(server.roles.isEmpty());

        Sdk.loggedIn(game, server, "alice");
        // Once logged in, the role is posted with its extra JSON nested under exinfo and kept as
        // roleData with the game id and username filled in.
        manager.setRoleDate(game, "r1", "勇者", "12", "s1", "一区", new JSONObject().put("vip", 3));
        Await.until("the role", () -> ValnonorSDKAppService.roleData != null);
        assertEquals("勇者", server.roles.get("alice").getString("rolename"));
        assertEquals(3, server.roles.get("alice").getJSONObject("exinfo").getInt("vip"));
        assertEquals("r1", ValnonorSDKAppService.roleData.roleid);
        assertEquals(Sdk.GAME_ID, ValnonorSDKAppService.roleData.gid);
        assertEquals("alice", ValnonorSDKAppService.roleData.username);
    }

    @Test
    public void theFloatAppearsAfterTwoSecondsAndItsLogoutEndsTheSession() throws Exception {
        ValnonorSDKManager manager = Sdk.loggedIn(game, server, "alice");
        // Changed after login, so the value seen below can only come from the config that
        // showFloatView fetches again.
        server.stepping = 4.0;
        manager.showFloatView(() -> calls.add("logout"));
        assertEquals(game, AiShouYou.floatingView.getContext());
        Await.until("the new config", () -> ValnonorSDKAppService.dialogStepping == 4.0);
        assertEquals(4.0f, AiShouYou.dialogUI.stepping(), 0.001);
        int windows = windowViews().size();
        // The float button is added two seconds after the call: none at 1.9 s, one by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(windows, windowViews().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(windows + 1, windowViews().size());
        ImageView floatButton = (ImageView) windowViews().get(windows);
        View overlay = AiShouYou.floatingView;
        // A second call keeps the same overlay and, even after another two seconds, adds no second
        // button.
        manager.showFloatView(() -> calls.add("logout"));
        assertTrue(overlay == AiShouYou.floatingView); // the speed-up overlay is shown once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(windows + 1, windowViews().size());

        // The float button asks for confirmation. Agreeing calls the logout callback, ends the
        // login and removes the button.
        floatButton.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout]", calls.toString());
        Await.until("the logout", () -> !ValnonorSDKAppService.isLoggedIn);
        assertEquals(windows, windowViews().size());

        // With the config flag off, a new session shows no float button.
        ValnonorSDKAppService.floatEnabled = false; // the config can turn it off
        Sdk.loggedIn(game, server, "bob");
        manager.showFloatView(() -> calls.add("logout"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(windows, windowViews().size());
    }

    @Test
    public void recycleStoresTheLogoutTimeTellsTheServerAndStopsTheService() throws Exception {
        ValnonorSDKManager manager = Sdk.loggedIn(game, server, "alice");
        String token = ValnonorSDKAppService.token;
        // Writes logout_time as JSON with the username and a "yyyy-MM-dd HH:mm:ss" time, ends the
        // login and stops the service.
        manager.showdialog();
        JSONObject logout = new JSONObject(LocalStore.getInstance(game).get("logout_time"));
        assertEquals("alice", logout.getString("username"));
        assertTrue(logout.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Await.until("the logout", () -> !ValnonorSDKAppService.isLoggedIn);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ValnonorSDKAppService.class.getName(), stopped.getComponent().getClassName());
        // The old token is refused afterwards with code -2, so the logout reached the server too.
        assertTrue(HttpUtil.getInstance().post(ApiClient.BASE_URL + "user/loginstate",
                new JSONObject().put("z", token).put("b", "alice").toString()).contains("\"code\":-2"));
    }

    @Test
    public void theServiceChecksTheLoginAndRunsOneHeartbeatThatAMinusTwoStops() throws Exception {
        ValnonorSDKManager manager = Sdk.loggedIn(game, server, "alice");
        ServiceController<ValnonorSDKAppService> service = startService();
        // Starting the service checks the login first (result 1), then starts the heartbeat.
        Await.until("the login check", () -> ValnonorSDKAppService.loginResult == 1);
        Await.until("the heartbeat", () -> ValnonorSDKAppService.isHeartbeatRunning);
        // A second start command does not start a second heartbeat; serviceCount stays 1.
        service.startCommand(0, 2);
        assertEquals(1, ValnonorSDKAppService.serviceCount); // one heartbeat

        // The loop pings only when two minutes have passed since the last ping, so one pass right
        // after the start sends none.
        Thread.sleep(10500); // one pass of the loop: less than two minutes since the last ping, so none
        assertEquals(0, server.heartbeats);
        // Moving the last ping back past two minutes makes the next pass ping. With the session
        // ended, the ping leads to StopDialog, a stopped heartbeat and isRestarting set.
        ValnonorSDKAppService.lastPingTime -= 2 * 60 * 1000 + 1;
        server.endSession("alice");
        Thread.sleep(9000); // the next pass pings
        Await.until("the ping", () -> server.heartbeats == 1);
        Await.until("the stop dialog", () -> ShadowDialog.getLatestDialog() instanceof StopDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ValnonorSDKAppService.isHeartbeatRunning);
        assertTrue(service.get().isRestarting);
        service.destroy();
        assertEquals(0, ValnonorSDKAppService.serviceCount);

        // ReStartServer starts the service again after two seconds: nothing at 1.9 s, the start by
        // 2.1 s.
        manager.ReStartServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("login_success", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("login_success"));

        ServiceController<ValnonorSDKAppService> restarted = startService();
        Await.until("the heartbeat", () -> ValnonorSDKAppService.isHeartbeatRunning);
        // Destroying the service stops its heartbeat.
        restarted.destroy();
        assertFalse(ValnonorSDKAppService.isHeartbeatRunning);
    }

    @Test
    public void theIdentityMessageAsksForTheRealNameAndAnAnswerOfOneSetsTheBalance() throws Exception {
        Sdk.loggedIn(game, server, "alice");
        // Message 1 to the service handler shows IdentifyDialog while realNameType is 0.
        ValnonorSDKAppService.realNameType = 0;
        ValnonorSDKAppService.getHandler().sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        IdentifyDialog dialog = (IdentifyDialog) ShadowDialog.getLatestDialog();
        // Empty fields are refused in order: name first, then ID number, each with its own toast.
        dialog.confirmButton.performClick();
        assertEquals("请填写真实姓名", toast());
        dialog.usernameInput.setText("张三");
        dialog.confirmButton.performClick();
        assertEquals("请填写身份证号", toast());
        dialog.identifyInput.setText("11010519491231002X");
        dialog.confirmButton.performClick();
        // The server's answer to a filled form sets realNameType to 1.
        Await.until("the answer", () -> ValnonorSDKAppService.realNameType == 1);
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
    }

    private View find(PhoneBindingActivity binding, String id) {
        return binding.findViewById(MResource.getIdByName(binding, "id", id));
    }

    /**
     * Replaces the text of the named EditText on the binding screen.
     */
    private void type(PhoneBindingActivity binding, String id, String text) {
        ((EditText) find(binding, id)).setText(text);
    }

    @Test
    public void phoneBindingChecksTheFormSendsTheCodeAndBinds() throws Exception {
        Sdk.loggedIn(game, server, "alice");
        PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        // Each row holds a phone value and the toast expected when a code is requested: an empty
        // number, ten digits, and ten digits plus a non-digit.
        String[][] codeChecks = {{"", "请输入手机号"}, {"1380000000", "手机号只能由11位数字组成"}, {"1380000000中", "手机号只能由11位数字组成"}};
        for (String[] check : codeChecks) {
            type(binding, "et_username", check[0]);
            find(binding, "btn_get_identifycode").performClick();
            assertEquals(check[1], toast());
        }
        type(binding, "et_username", "13900000002");
        find(binding, "btn_get_identifycode").performClick();
        // A valid number makes the server send a code, and the button is disabled while its
        // countdown runs. The code is the second space-separated word of the SMS log entry.
        Await.until("the code", () -> !server.smsLog.isEmpty());
        Await.until("the countdown", () -> !find(binding, "btn_get_identifycode").isEnabled());
        assertEquals("获取验证码成功,请查看手机!", toast());
        String code = server.smsLog.get(0).split(" ")[1];

        // Rows hold phone, code, password and expected toast. Empty fields are checked in the
        // order phone, code, password; then phone length; then a password of 6 to 12 letters or
        // digits, so five digits or non-Latin text fail.
        String[][] bindChecks = {{"", code, "secret1", "请输入手机号"}, {"13900000002", "", "secret1", "请输入验证码"},
                {"13900000002", code, "", "请输入密码"}, {"1390000000200", code, "secret1", "11位手机号"},
                {"13900000002", code, "12345", "密码只能由6到12位英文或数字组成"}, {"13900000002", code, "密码密码密码", "密码只能由6到12位英文或数字组成"}};
        for (String[] check : bindChecks) {
            type(binding, "et_username", check[0]);
            type(binding, "et_yzm", check[1]);
            type(binding, "et_pwd", check[2]);
            find(binding, "btn_game_in").performClick();
            assertEquals(check[3], toast());
        }

        EditText password = (EditText) find(binding, "et_pwd");
        // The eye icon toggles the password field between visible text and hidden password input.
        find(binding, "iv_pwdishow").performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        find(binding, "iv_pwdishow").performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        type(binding, "et_username", "13900000002");
        // A wrong code is refused by the server with a toast, and the screen finishes even on this
        // refusal.
        type(binding, "et_yzm", "000000");
        type(binding, "et_pwd", "secret1");
        find(binding, "btn_game_in").performClick();
        Await.until("the refusal", binding::isFinishing);
        assertEquals("验证码错误", toast());

        // A new screen with the code that was sent binds the phone and finishes with the success
        // toast.
        PhoneBindingActivity again = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        type(again, "et_username", "13900000002");
        type(again, "et_yzm", code);
        type(again, "et_pwd", "secret1");
        find(again, "btn_game_in").performClick();
        Await.until("the binding", again::isFinishing);
        assertEquals("手机绑定成功!", toast());

        PhoneBindingActivity cancelled = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        ((Button) find(cancelled, "btn_cancel")).performClick();
        assertTrue(cancelled.isFinishing());
        assertNotNull(server);
    }
}
