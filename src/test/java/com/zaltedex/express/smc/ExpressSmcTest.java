/*
 * Runs the cashier activity under Robolectric and checks how it ends. Each test starts
 * ExpressSmcClientActivity with an order in its Intent, then takes the web page's part by calling
 * the bridge object the activity registered as "expressSmcApp". It then reads the result code and
 * return value the activity sets when it finishes. Order requests run on background threads, so
 * Await.until keeps the main looper running until their effects show. The small helpers always
 * read from the most recently started cashier. The last two tests call TransStatus and StringUtils
 * directly.
 */
package com.zaltedex.express.smc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltedex.express.smc.enums.TransStatus;
import com.zaltedex.express.smc.utils.Constants;
import com.zaltedex.express.smc.utils.ResourceUtil;
import com.zaltedex.express.smc.utils.StringUtils;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.GatewayStandIn;
import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class ExpressSmcTest {
    /**
     * Carries orderNo, productName and orderAmount; with the mobileInfo pair the cashier adds,
     * these make the four pairs checked in theOrderIsSentFieldByFieldWithTheDeviceInfo.
     */
    private static final String ORDER = "{\"orderNo\":\"A1001\",\"productName\":\"月卡\",\"orderAmount\":\"30.00\"}";

    /**
     * Kept so the log test can read gateway.logs; one test replaces it with an instance whose
     * answer blocks.
     */
    private GatewayStandIn gateway;
    private ExpressSmcClientActivity cashier;

    @Before
    public void setUp() throws Exception {
        // A new GatewayStandIn and a started StandInServer before every test, so no test sees
        // another's overridden answer.
        gateway = new GatewayStandIn();
        StandInServer.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so the order request is already
     * under way when this returns. Calling it again replaces cashier, and every helper below then
     * reads the new activity.
     */
    private ExpressSmcClientActivity start(String order) {
        Intent intent = new Intent().putExtra("orderInfo", order).putExtra("stage", "TEST").putExtra("isDebug", true);
        ActivityController<ExpressSmcClientActivity> controller =
                Robolectric.buildActivity(ExpressSmcClientActivity.class, intent).setup();
        cashier = controller.get();
        return cashier;
    }

    private WebView webView() {
        // The id is looked up by resource name through ResourceUtil.getId, the same way the
        // activity finds it.
        return (WebView) cashier.findViewById(ResourceUtil.getId(cashier, "mainwebview"));
    }

    private ShadowWebView page() {
        return shadowOf(webView());
    }

    private WebAppInterface bridge() {
        // Calling this object's methods plays the calls the page's script would make.
        return (WebAppInterface) page().getJavascriptInterface("expressSmcApp");
    }

    private String lastScript() {
        // ShadowWebView records each loadUrl argument, so this is the page file, a gateway URL, or
        // a "javascript:" call the activity made into the page.
        return page().getLastLoadedUrl();
    }

    private String returned() throws InterruptedException {
        // Every ending, whether paid, refused, failed or backed out, must set
        // EXPRESS_SMC_RESULT_CODE; the return value is the string extra under
        // EXPRESS_SMC_RETURN_VALUE.
        Await.until("the cashier to end", () -> cashier.isFinishing());
        assertEquals(Constants.EXPRESS_SMC_RESULT_CODE, shadowOf(cashier).getResultCode());
        return shadowOf(cashier).getResultIntent().getStringExtra(Constants.EXPRESS_SMC_RETURN_VALUE);
    }

    private void pageReadyWithOrder() throws InterruptedException {
        // The page is filled only once it reports ready and the order has been answered; this
        // reports ready, then waits for the getExpressSmcData call.
        bridge().loadWebViewFinish();
        Await.until("the page to be filled", () -> lastScript().startsWith("javascript:getExpressSmcData("));
    }

    @Test
    public void theOrderFillsThePageAndThePagesCloseEndsTheCashierWithItsResult() throws Exception {
        start(ORDER);
        // The first load is the bundled asset page, before any order is known.
        assertEquals("file:///android_asset/express_smc/index.html", lastScript());
        assertEquals("新快捷收银台", ((SdpWebAppInterface) page().getJavascriptInterface("sdpApp")).getTitle());
        // The client answers true for a foreign host, and false for the gateway's wallet.htm,
        // which then becomes the last URL loaded.
        WebViewClient links = page().getWebViewClient();
        assertTrue(links.shouldOverrideUrlLoading(webView(), "https://elsewhere.example/"));
        assertFalse(links.shouldOverrideUrlLoading(webView(), "http://smctest.zaltedex.com/html5-gateway-general/wallet.htm"));
        assertTrue(lastScript().endsWith("wallet.htm"));
        pageReadyWithOrder();
        // The regex keeps only the argument inside getExpressSmcData(...); its transInfo field
        // holds JSON as a string, hence the second parse.
        JSONObject transInfo = new JSONObject(new JSONObject(lastScript().replaceAll("^javascript:getExpressSmcData\\((.*)\\)$", "$1"))
                .getString("transInfo"));
        assertEquals("SUCCESS", transInfo.getString("returnCode"));
        assertEquals("A1001", transInfo.getString("orderNo"));
        // Filling the page also shows the WebView and hides the splash layout.
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(View.GONE, cashier.findViewById(ResourceUtil.getId(cashier, "splash_layout")).getVisibility());

        // transStatus "01" is the code TransStatus.isSuccess accepts, as
        // transStatusReadsGoodBadAndEmptyText shows.
        bridge().close("{\"orderNo\":\"A1001\",\"transStatus\":\"01\"}");
        String result = returned();
        assertTrue(TransStatus.isSuccess(result));
    }

    @Test
    public void theOrderAndThePageMustBothBeReadyBeforeThePageIsFilled() throws Exception {
        // The overridden answer blocks on this latch, so the page can report ready while the order
        // is still outstanding.
        final CountDownLatch release = new CountDownLatch(1);
        gateway = new GatewayStandIn() {
            @Override
            protected String answer(String path, Map<String, String> params, String body) throws Exception {
                release.await();
                return super.answer(path, params, body);
            }
        };
        start(ORDER);
        bridge().loadWebViewFinish();
        // Running every posted task proves that page readiness alone does not fill the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().startsWith("file:")); // the page is ready, the order is not
        release.countDown();
        Await.until("the page to be filled", () -> lastScript().startsWith("javascript:getExpressSmcData("));

        // The order answer is kept under "result" in "express_smc"; clearing it first means the
        // wait below sees this run's order, not the last run's.
        cashier.getSharedPreferences("express_smc", 0).edit().clear().commit();
        start(ORDER); // the order first, then the page
        Await.until("the order", () -> cashier.getSharedPreferences("express_smc", 0).contains("result"));
        // The sleep and idle give the activity every chance to act on the order; the page must
        // still hold the file until it reports ready.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().startsWith("file:"));
        pageReadyWithOrder();
    }

    @Test
    public void failuresEndTheCashierWithTheReason() throws Exception {
        // An order without orderAmount comes back with returnCode FAIL in transInfo, and the
        // cashier ends at once.
        start("{\"orderNo\":\"A1002\",\"productName\":\"月卡\"}");
        String refused = returned();
        assertEquals("FAIL", new JSONObject(new JSONObject(refused).getString("transInfo")).getString("returnCode"));

        // A gateway that answers with HTML instead of JSON; the cashier hands that raw body back
        // as its result.
        new GatewayStandIn() {
            @Override
            protected String answer(String path, Map<String, String> params, String body) {
                return "<html>busy</html>";
            }
        };
        start(ORDER);
        assertEquals("<html>busy</html>", returned());

        // Binding and closing a socket yields a port with nothing listening; pointing
        // http.proxyPort at it makes the order request fail to connect, which ends the cashier
        // with its create-order failure message.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        start(ORDER);
        assertEquals("创建订单失败，请重试。", returned());
        StandInServer.start();

        new GatewayStandIn();
        start(ORDER);
        // Keys other than back leave the cashier running; back ends it with the message "异常退出" and
        // a status TransStatus.isFailed accepts.
        cashier.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(cashier.isFinishing());
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String back = returned();
        assertEquals("异常退出", new JSONObject(back).getString("msg"));
        assertTrue(TransStatus.isFailed(back));
    }

    @Test
    public void theBridgeReloadsToTheWalletResultOrBackAndItsLogReachesTheGateway() throws Exception {
        start(ORDER);
        pageReadyWithOrder();

        // gotoWalletResult reloads the page file; after the next ready signal the activity calls
        // goToWalletResult with returnCode E01 and the message.
        bridge().gotoWalletResult("E01", "余额不足");
        Await.until("the reload", () -> lastScript().startsWith("file:"));
        bridge().loadWebViewFinish();
        Await.until("the wallet result", () -> lastScript().startsWith("javascript:goToWalletResult("));
        assertTrue(lastScript().contains("\"returnCode\":\"E01\"") && lastScript().contains("余额不足"));

        // reLoadWebView also reloads the file, and after ready the activity calls goBackToDefault
        // instead of refilling the order.
        bridge().reLoadWebView();
        Await.until("the reload", () -> lastScript().startsWith("file:"));
        bridge().loadWebViewFinish();
        Await.until("the page back at its start", () -> lastScript().startsWith("javascript:goBackToDefault("));

        // The log is checked only after the cashier ends, so its delivery to the gateway does not
        // depend on the activity staying open; "00" is read as neither success nor failure.
        bridge().pushLog("page says hello\n");
        bridge().close("{\"transStatus\":\"00\"}");
        assertFalse(TransStatus.isSuccess(returned()));
        Await.until("the log at log.htm", () -> gateway.logs.stream().anyMatch(log -> log.contains("page says hello")));
    }

    @Test
    public void theOrderIsSentFieldByFieldWithTheDeviceInfo() throws Exception {
        start(ORDER);
        // Each top-level field of the order becomes one pair, in the order's own order, with
        // orderNo first and mobileInfo appended last.
        List<BasicNameValuePair> pairs = cashier.getOrderParaList(ORDER);
        assertEquals(4, pairs.size());
        assertEquals("orderNo", pairs.get(0).getName());
        assertEquals("A1001", pairs.get(0).getValue());
        BasicNameValuePair mobileInfo = pairs.get(3);
        assertEquals("mobileInfo", mobileInfo.getName());
        // The resolution inside mobileInfo is written as width*height, for example 480*800.
        assertTrue(new JSONObject(mobileInfo.getValue()).getString(Constants.KEY_PREF_RESOLUTION).matches("\\d+\\*\\d+"));
    }

    @Test
    public void transStatusReadsGoodBadAndEmptyText() {
        // "01" counts as success, "02" as failure and "00" as neither; text that is not JSON,
        // empty, null and unknown codes such as "99" all count as failure and never as success.
        assertTrue(TransStatus.isSuccess("{\"transStatus\":\"01\"}"));
        assertFalse(TransStatus.isFailed("{\"transStatus\":\"01\"}"));
        assertTrue(TransStatus.isFailed("{\"transStatus\":\"02\"}"));
        assertFalse(TransStatus.isSuccess("{\"transStatus\":\"00\"}"));
        assertFalse(TransStatus.isFailed("{\"transStatus\":\"00\"}"));
        assertTrue(TransStatus.isFailed("not json"));
        assertTrue(TransStatus.isFailed(""));
        assertTrue(TransStatus.isFailed(null));
        assertFalse(TransStatus.isSuccess(null));
        assertTrue(TransStatus.isFailed("{\"transStatus\":\"99\"}"));
    }

    @Test
    public void stringChecks() {
        // hasText rejects null and whitespace-only text but accepts text padded with spaces.
        assertFalse(StringUtils.hasText("  "));
        assertFalse(StringUtils.hasText(null));
        assertTrue(StringUtils.hasText(" a "));
        // A mobile number needs 11 digits and a known prefix: "138…" passes, while "128…" and a
        // 10-digit number fail.
        assertTrue(StringUtils.isMobileNO("13812345678"));
        assertFalse(StringUtils.isMobileNO("12812345678"));
        assertFalse(StringUtils.isMobileNO("1381234567"));
        assertFalse(StringUtils.isMobileNO(null));
        // getMobileInstCode maps the prefix to CM, UC or CT and gives "" for a prefix it does not
        // know, such as 140.
        assertEquals("CM", StringUtils.getMobileInstCode("13812345678"));
        assertEquals("UC", StringUtils.getMobileInstCode("13012345678"));
        assertEquals("CT", StringUtils.getMobileInstCode("18912345678"));
        assertEquals("", StringUtils.getMobileInstCode("14012345678"));
        // isDecimal accepts whole numbers and one decimal point, but rejects two points and a
        // minus sign.
        assertTrue(StringUtils.isDecimal("12.50"));
        assertTrue(StringUtils.isDecimal("12"));
        assertFalse(StringUtils.isDecimal("1.2.3"));
        assertFalse(StringUtils.isDecimal("-1"));
    }
}
