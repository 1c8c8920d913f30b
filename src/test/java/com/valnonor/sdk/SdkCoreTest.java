/*
 * Robolectric tests cover the SDK's start-up and its lower layers. They check the privacy consent
 * gate and the init callback, the config taken from the server, the saved-account store UserDao,
 * LocalStore and the parsed answers of ApiClient, including its null result when a request fails.
 * Each test starts with Sdk.newProcess and a fresh GameServerStandIn, and records callbacks as
 * strings in calls so that their order can be asserted.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.valnonor.sdk.db.UserDao;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.CrashHandler;
import com.valnonor.sdk.util.LocalStore;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServerStandIn;
import standin.StandInServer;
import testsupport.Await;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private GameServerStandIn server;
    /**
     * Callbacks are appended in order, so assertions on its toString check both which calls came
     * and their order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Sdk.newProcess();
        server = new GameServerStandIn();
        StandInServer.start();
    }

    private Sdk.Game game() {
        return Robolectric.buildActivity(Sdk.Game.class).setup().get();
    }

    @Test
    public void initAsksForPrivacyOnceReportsSuccessAndAppliesTheServersConfig() throws Exception {
        // Config values set before init, so the config the SDK fetches after consent can be
        // recognised by them.
        server.stepping = 3.5;
        server.floatEnabled = false;
        Sdk.Game game = game();
        // getInstance shows the privacy dialog first; init waits for consent.
        ValnonorSDKManager manager = ValnonorSDKManager.getInstance(game, () -> calls.add("init"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());

        // Login before consent fails at once with code -10, without reaching the server.
        manager.showLogin(game, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                calls.add("login");
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                calls.add("loginError " + errorMsg.code);
            }
        });
        assertEquals("[loginError -10]", calls.toString());

        ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loginError -10, init]", calls.toString());
        assertFalse(game.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true));
        assertEquals("demo", ValnonorSDKAppService.channel);
        assertEquals(Sdk.GAME_ID, ValnonorSDKAppService.gameId);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Await.until("the config", () -> ValnonorSDKAppService.dialogStepping == 3.5);
        assertFalse(ValnonorSDKAppService.floatEnabled);

        // On the next start, consent is already stored, so no new dialog appears (the latest
        // dialog is still the old one). Init reports success only after about a second: nothing at
        // 900 ms, the callback by 1100 ms.
        Sdk.newProcess(); // the next start: no dialog, success after a second
        calls.clear();
        ValnonorSDKManager.getInstance(game(), () -> calls.add("init again"));
        assertSame(privacy, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[init again]", calls.toString());
        // A permissions result with request code 1 and null arrays does not run init a second
        // time.
        ValnonorSDKManager.onRequestPermissionsResult(1, null, null);
        assertEquals("[init again]", calls.toString());
    }

    @Test
    public void disagreeingClosesThePrivacyNoticeWithoutInit() {
        ValnonorSDKManager.getInstance(game(), () -> calls.add("init"));
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining closes the dialog and never calls the init callback.
        privacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void savedAccountsAreReplacedByNameAndListedNewestFirst() {
        UserDao users = UserDao.getInstance(game());
        // An empty store has no last user.
        assertNull(users.getLastUser());
        users.save("alice", "a1", "100");
        users.save("bob", "b1", "200");
        // Saving an existing name replaces that entry, so two users remain, and the replaced one
        // comes first with its new password and time.
        users.save("alice", "a2", "300");
        List<ValnonorUserInfo> all = users.getUsers();
        assertEquals(2, all.size());
        assertEquals("alice", all.get(0).username);
        assertEquals("a2", all.get(0).password);
        assertEquals("300", all.get(0).logintime);
        assertEquals("bob", all.get(1).username);
        assertTrue(users.contains("bob"));
        // After deleting the newest user, the remaining one becomes the last user.
        users.deleteUser("alice");
        assertFalse(users.contains("alice"));
        assertEquals("bob", users.getLastUser().username);
    }

    @Test
    public void localStoreAnswersEmptyForAnUnknownKey() {
        LocalStore store = LocalStore.getInstance(game());
        // An unknown key reads as an empty string, not null.
        assertEquals("", store.get("imei"));
        store.save("imei", "860000");
        assertEquals("860000", store.getString("imei"));
    }

    @Test
    public void apiClientParsesTheAnswerAndGivesNullWhenTheRequestFails() throws Exception {
        server.register("alice", "secret1");
        ApiClient api = ApiClient.getInstance(game());
        // The server's refusal is parsed into code -2 and its message.
        ResultCode refused = api.login("{\"username\":\"alice\",\"password\":\"wrong\"}");
        assertEquals(-2, refused.code);
        assertEquals("密码错误", refused.msg);

        // A successful login fills the username, nrz and logintime fields and also sets the
        // service's token.
        ResultCode ok = api.login("{\"username\":\"alice\",\"password\":\"secret1\"}");
        assertEquals(1, ok.code);
        assertEquals("alice", ok.username);
        assertEquals("0", ok.nrz);
        assertTrue(ok.logintime > 1700000000L);
        assertNotNull(ValnonorSDKAppService.token);

        // The socket is closed as soon as it gives its port, so nothing listens there. Later
        // requests are expected to fail, and each method then returns null, or 0 for
        // checkLoginState.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertNull(api.login("{\"username\":\"alice\",\"password\":\"secret1\"}"));
        assertNull(api.getDiscount());
        assertEquals(0, api.checkLoginState(new JSONObject().toString()));
    }
}
