/*
 * Runs the SDKs the way a host game and a shop app would, printing what happened instead of
 * asserting. gameSdk resets the game SDK's process state, then takes it through the privacy
 * notice, quick-registration login, a payment, a role report, the floating view and logout.
 * shopApp starts the cashier for a result, plays the page through its bridge, pays at the gateway
 * with the session token the page received, and delivers the cashier's result back to
 * ShopActivity. gameHelper starts the helper and lists what it put on the window. Robolectric does
 * not build Activities that get started, so each step takes the next started Intent and builds
 * that Activity itself.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameServerStandIn;
import standin.GatewayStandIn;
import standin.StandInServer;
import testsupport.Await;
import testsupport.Sdk;

import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.HookState;
import com.cydator.sdk.gamehelper.Jni;
import com.lqua.speedlib.AiShouYou;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.AilipayActivity;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.MResource;
import com.zaltedex.express.smc.ExpressSmcClientActivity;
import com.zaltedex.express.smc.WebAppInterface;
import com.zaltedex.express.smc.enums.TransStatus;
import com.zaltedex.express.smc.utils.Constants;
import com.zaltedex.express.smc.utils.ResourceUtil;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a host game and a shop app embedding the SDKs, run under Robolectric by
 * {@code mvn -B test -Dtest=ExampleGame}. It prints what appeared; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The host game's Activity: it starts the game helper and shows its floating button. */
    public static class GameActivity extends Activity {
        /**
         * The helper is initialised with this Activity before the floater is shown; the button
         * appears later from a timer, which gameHelper waits for.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GameHelper.getInstance().init(this);
            GameHelper.getInstance().showFloater();
        }
    }

    /** The game's Activity with the game SDK: it starts the SDK, which asks for the privacy notice first. */
    public static class SdkGame extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The callback prints only when init succeeds, which comes after the privacy notice is
            // accepted.
            ValnonorSDKManager.getInstance(this, () -> System.out.println("game sdk: init success"));
        }
    }

    @Test
    public void gameSdk() throws Exception {
        new GameServerStandIn();
        StandInServer.start();
        // Resets the SDK's statics and installs the meta-data, so the game id "1001" and channel
        // "demo" are what get printed below.
        Sdk.newProcess(); // the host's manifest meta-data: its game id and channel
        SdkGame game = Robolectric.buildActivity(SdkGame.class).setup().get();
        // The privacy notice is the latest dialog; clicking its positive button and idling the
        // looper lets init go on.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("game sdk: privacy notice shown " + privacy.isShowing());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game sdk: game " + ValnonorSDKAppService.gameId + ", channel " + ValnonorSDKAppService.channel);

        // showLogin starts LoginActivity from the game, and the listener prints the outcome once
        // the steps below finish.
        ValnonorSDKManager.getInstance(game, null).showLogin(game, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack callBack) {
                System.out.println("game sdk: logged in as " + callBack.username + ", sign " + callBack.sign + ", at " + callBack.logintime);
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                System.out.println("game sdk: login failed " + errorMsg.code + " " + errorMsg.msg);
            }
        });
        // The player's part: quick registration of the offered account, then the first sub-account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Submitting only after the username field is filled means the offered account has arrived
        // from the server.
        View quick = LoginActivity.getQuickRegisterView(login).getRootView();
        EditText account = quick.findViewById(MResource.getIdByName(login, "id", "et_username"));
        Await.until("the offered account", () -> account.length() > 0);
        quick.findViewById(MResource.getIdByName(login, "id", "sumbit")).performClick();
        // A one-element array lets the lambdas store the Intent they find, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Later screens are started from the application rather than from the game, so its shadow
        // is read for them.
        Await.until("the sub-accounts", () -> (next[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        TrumpetActivity trumpet = Robolectric.buildActivity(TrumpetActivity.class, next[0]).setup().get();
        // Clicking the first sub-account completes login, which the trumpet screen finishing
        // marks.
        Await.until("the sub-account list", () -> !trumpet.dataList.isEmpty());
        trumpet.listView.performItemClick(null, 0, 0);
        Await.until("the login", trumpet::isFinishing);

        ValnonorSDKManager sdk = ValnonorSDKManager.getInstance(game, null);
        // The listener prints the payment outcome once the payment screens below finish.
        sdk.showPay(game, "role-1", "6", "s1", "月卡", "三十天月卡", "order-42", new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                System.out.println("game sdk: paid " + info.money + " " + info.msg);
            }

            @Override
            public void paymentError(PaymentErrorMsg error) {
                System.out.println("game sdk: payment failed " + error.code + " " + error.msg + " " + error.money);
            }
        });
        // The player's part: pay with Alipay (its stand-in answers unpaid).
        Await.until("the pay screen", () -> (next[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        ChargeActivity pay = Robolectric.buildActivity(ChargeActivity.class, next[0]).setup().get();
        ListView channels = pay.findViewById(MResource.getIdByName(pay, "id", "lv_pay"));
        // Position 3 is clicked, so the wait is for more than three channels; btn_pay then starts
        // the payment screen.
        Await.until("the pay channels", () -> channels.getAdapter() != null && channels.getAdapter().getCount() > 3);
        channels.performItemClick(null, 3, 3);
        pay.findViewById(MResource.getIdByName(pay, "id", "btn_pay")).performClick();
        Await.until("the Alipay screen", () -> (next[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        AilipayActivity alipay = Robolectric.buildActivity(AilipayActivity.class, next[0]).setup().get();
        // That screen finishes once the payment is answered, and the listener above prints the
        // outcome.
        Await.until("the payment", alipay::isFinishing);

        sdk.setRoleDate(game, "role-1", "勇者", "12", "s1", "一区", new JSONObject());
        // The report completes in the background; roleData being set marks it done.
        Await.until("the role report", () -> ValnonorSDKAppService.roleData != null);
        System.out.println("game sdk: role reported " + ValnonorSDKAppService.roleData.roleName + " on " + ValnonorSDKAppService.roleData.servername);
        sdk.showFloatView(() -> System.out.println("game sdk: the player logged out from the float"));
        // Two seconds of looper clock give the float time to be added; DecorView, the game's own
        // window, is skipped when listing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (!view.getClass().getSimpleName().equals("DecorView")) {
                System.out.println("game sdk: the float on the window: " + view.getClass().getSimpleName());
            }
        }
        System.out.println("game sdk: speed-up overlay " + AiShouYou.floatingView.getText());
        // recycle logs the player out, which the wait sees as isLoggedIn turning false.
        sdk.recycle();
        Await.until("the logout", () -> !ValnonorSDKAppService.isLoggedIn);
        System.out.println("game sdk: logged out; logged in " + ValnonorSDKAppService.isLoggedIn);
    }

    /** The shop app's Activity: it reads what the cashier hands back. */
    public static class ShopActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The return value is the string the cashier set on its result Intent; it is read with
            // the same TransStatus checks an app would use.
            String result = data.getStringExtra(Constants.EXPRESS_SMC_RETURN_VALUE);
            System.out.println("shop app: cashier ended with " + resultCode + ", returnValue " + result
                    + ", paid " + TransStatus.isSuccess(result) + ", failed " + TransStatus.isFailed(result));
        }
    }

    @Test
    public void shopApp() throws Exception {
        new GatewayStandIn();
        StandInServer.start();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // isDebug is false here, unlike in ExpressSmcTest.
        shop.startActivityForResult(new Intent(shop, ExpressSmcClientActivity.class)
                .putExtra("orderInfo", "{\"orderNo\":\"S100\",\"productName\":\"月卡\",\"orderAmount\":\"30.00\"}")
                .putExtra("stage", "TEST").putExtra("isDebug", false), Constants.EXPRESS_SMC_REQUEST_CODE);
        // The Intent the shop started is what gets built into the cashier, so the result can later
        // be matched to it.
        Intent started = shadowOf(shop).getNextStartedActivity();
        ExpressSmcClientActivity cashier = Robolectric.buildActivity(ExpressSmcClientActivity.class, started).setup().get();

        // Robolectric's WebView runs no script, so this plays the page: ready, then pay at the gateway.
        ShadowWebView page = shadowOf((WebView) cashier.findViewById(ResourceUtil.getId(cashier, "mainwebview")));
        WebAppInterface bridge = (WebAppInterface) page.getJavascriptInterface("expressSmcApp");
        bridge.loadWebViewFinish();
        Await.until("the order on the page", () -> page.getLastLoadedUrl().startsWith("javascript:"));
        System.out.println("shop app: the page got " + page.getLastLoadedUrl());
        // The same regex as in ExpressSmcTest strips the getExpressSmcData call, and sessionToken
        // comes from the nested transInfo JSON.
        String data = page.getLastLoadedUrl().replaceAll("^javascript:getExpressSmcData\\((.*)\\)$", "$1");
        String token = new JSONObject(new JSONObject(data).getString("transInfo")).getString("sessionToken");
        // setDoOutput turns the request into a POST of the token to pay.htm under the bridge's
        // base URL; the "\A" delimiter reads the whole reply, which is handed to close as the page
        // would.
        HttpURLConnection pay = (HttpURLConnection) new URL(bridge.getBaseUrl() + "pay.htm").openConnection();
        pay.setDoOutput(true);
        pay.getOutputStream().write(("sessionToken=" + token).getBytes("UTF-8"));
        bridge.close(new Scanner(pay.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        Await.until("the cashier to end", cashier::isFinishing);
        // receiveResult hands the cashier's result code and Intent to ShopActivity's
        // onActivityResult, which prints them.
        shadowOf(shop).receiveResult(started, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
    }

    @Test
    public void gameHelper() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Thread.sleep(300); // showFloater() shows the button from a 100 ms timer
        shadowOf(Looper.getMainLooper()).idle();
        // Prints every view on the game's window, including the helper's floating button.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            System.out.println("game helper: on the window: " + view.getClass().getSimpleName());
        }
        System.out.println("game helper: loaded " + Jni.getInstance().isLoad() + ", hooked " + Jni.getInstance().isHook()
                + ", hook type " + HookState.hookType() + ", library " + HookState.libraryPath());
    }
}
