/*
 * Robolectric tests drive the payment flow that ValnonorSDKManager.showPay starts. Each test logs
 * in through Sdk.loggedIn and rebuilds ChargeActivity from the intent that showPay fires. It then
 * picks rows in the channel list and checks the prices and switches shown, along with the coupon
 * dialog, the Alipay and H5 pages, the polling service and the cloud-phone message path. Every
 * callback lands in the shared listener, which appends one line to results, so tests compare those
 * lines in order. Background work is awaited with Await.until, and the main looper is idled
 * wherever posted work or dialogs must run first.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.AilipayActivity;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.DeductionDialog;
import com.valnonor.sdk.ui.JZWebPayActivity;
import com.valnonor.sdk.ui.WXH5PayActivity;
import com.valnonor.sdk.ui.WaitConfirmationActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.ChargeView;
import com.valnonor.sdk.view.OrderResultDialog;
import com.xcloudplay.messagesdk.MessageSdkHelper;
import com.xcloudplay.messagesdk.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServerStandIn;
import standin.StandInServer;
import testsupport.Await;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
    private static final int PTB = 0, VOUCHER = 1, STAR = 2, ALIPAY = 3, WECHAT = 4; // rows of the stand-in's channels

    /**
     * Rebuilt in setUp for every test; tests change its fields (discount, subsidy, answers,
     * channels, balances) before the SDK asks for them.
     */
    private GameServerStandIn server;
    private Sdk.Game game;
    private ValnonorSDKManager manager;
    /**
     * Holds one line per callback, either "success money msg" or "error code msg money". Tests
     * compare the whole list through toString, or remove entries one at a time so the next
     * Await.until on an empty list waits for a fresh answer.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Shared by every showPay call, so callbacks from all screens of a test pile up in results in
     * arrival order.
     */
    private final OnPaymentListener listener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
            results.add("success " + info.money + " " + info.msg);
        }

        @Override
        public void paymentError(PaymentErrorMsg error) {
            results.add("error " + error.code + " " + error.msg + " " + error.money);
        }
    };

    /**
     * Runs before every test. The discount of 0.9 is the base for most expected prices: 30 yuan
     * shows as 27.0元 and "(9.0折)".
     */
    @Before
    public void setUp() throws Exception {
        Sdk.newProcess();
        server = new GameServerStandIn();
        StandInServer.start();
        game = Robolectric.buildActivity(Sdk.Game.class).setup().get();
        server.discount = 0.9;
    }

    /**
     * Must run before openPay or payWith, which use the manager stored here.
     */
    private void loggedIn() throws Exception {
        manager = Sdk.loggedIn(game, server, "alice");
    }

    /**
     * Under Robolectric, showPay only records an activity intent, so the screen is built by hand
     * from that intent. The method then waits until the list holds five channels, one per row
     * constant, because the channels arrive from the server in the background.
     * getNextStartedActivity consumes the intent, so each call takes exactly the screen its own
     * showPay asked for.
     */
    private ChargeActivity openPay(String money) throws Exception {
        manager.showPay(game, "r1", money, "s1", "月卡", "三十天", "extra", listener);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        Await.until("the pay screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ChargeActivity pay = Robolectric.buildActivity(ChargeActivity.class, next[0]).setup().get();
        Await.until("the pay channels", () -> payList(pay).getAdapter() != null && payList(pay).getAdapter().getCount() == 5);
        return pay;
    }

    /**
     * Ids are looked up by resource name through MResource rather than through a generated R
     * class.
     */
    private static View view(ChargeActivity pay, String id) {
        return pay.findViewById(MResource.getIdByName(pay, "id", id));
    }

    private static String text(ChargeActivity pay, String id) {
        return ((TextView) view(pay, id)).getText().toString();
    }

    private static ListView payList(ChargeActivity pay) {
        return (ListView) view(pay, "lv_pay");
    }

    /**
     * Clicks the row with a null view, passing the row as both position and id, which is enough to
     * trigger the list's item listener.
     */
    private static void pick(ChargeActivity pay, int row) {
        payList(pay).performItemClick(null, row, row);
    }

    /**
     * Gives only the newest toast, so a test resets ShadowToast whenever the same message must be
     * seen to appear again.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the next started activity and fails if it is not the expected class; like openPay,
     * it consumes that intent.
     */
    private Intent nextActivity(Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        Await.until(type.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void showPayRefusesWithoutLoginNetworkOrANumberAndOpensThePayScreen() throws Exception {
        // The manager exists, but no one is logged in, so showPay is refused with a toast before
        // any amount check.
        manager = ValnonorSDKManager.getInstance(game, null);
        manager.showPay(game, "r1", "30", "s1", "月卡", "三十天", "extra", listener);
        assertEquals("请先登录!", toast());
        loggedIn();
        // Empty text, letters, a negative value, grouping commas, a leading space and null are
        // each refused with the same toast. The assertNull after the loop shows that none of them
        // opened the pay screen.
        for (String money : new String[]{"", "abc", "-1", "1,000", " 30", null}) {
            ShadowToast.reset();
            manager.showPay(game, "r1", money, "s1", "月卡", "三十天", "extra", listener);
            assertEquals("请输入金额,金额为数字", toast());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // At 30 with discount 0.9, the old price is shown struck through, the price to pay is 30 ×
        // 0.9 = 27.0 and the label reads "(9.0折)".
        ChargeActivity pay = openPay("30");
        assertEquals("月卡", text(pay, "PropName"));
        assertEquals("30.0元", text(pay, "price"));
        assertTrue((((TextView) view(pay, "price")).getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("27.0元", text(pay, "values"));
        assertEquals("(9.0折)", text(pay, "discount"));
        server.answers.put("pay/discount", "<html>busy</html>"); // no discount to be had: the full price
        assertEquals("30.0元", text(openPay("30"), "values"));

        // A null active network makes showPay refuse with the network toast, even though the user
        // is logged in.
        shadowOf((ConnectivityManager) game.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.showPay(game, "r1", "30", "s1", "月卡", "三十天", "extra", listener);
        assertEquals("网络连接错误，请检查查网络连接!", toast());
    }

    @Test
    public void eachChannelPricesByItsOwnRuleAndShowsItsBalance() throws Exception {
        loggedIn();
        server.credit("alice", "ptb", 120);
        server.credit("alice", "voucher", 12.5);
        ChargeActivity pay = openPay("30.5");
        // Balances are read from row views built straight from the adapter, one row per channel,
        // without scrolling the list.
        View ptbRow = payList(pay).getAdapter().getView(PTB, null, payList(pay));
        assertEquals("(余额:120.0)", ((TextView) ptbRow.findViewById(MResource.getIdByName(pay, "id", "tv_balance"))).getText().toString());
        View voucherRow = payList(pay).getAdapter().getView(VOUCHER, null, payList(pay));
        assertEquals("(余额:12.5)", ((TextView) voucherRow.findViewById(MResource.getIdByName(pay, "id", "tv_balance"))).getText().toString());

        // The platform-coin row shows amounts times ten in 平台币: the 30.5 order has a list price of
        // 305.0.
        pick(pay, PTB);
        assertEquals("305.0平台币", text(pay, "price"));
        assertEquals("275.0平台币", text(pay, "values")); // 30.5 x 0.9 x 10 = 274.5, rounded up
        pick(pay, VOUCHER);
        assertEquals("30.5元", text(pay, "values")); // no discount on vouchers
        assertEquals("", text(pay, "discount"));
        // Cash channels keep two decimals where needed: 30.5 × 0.9 = 27.45.
        pick(pay, ALIPAY);
        assertEquals("27.45元", text(pay, "values")); // to the cent
        // The star row is priced like cash, but its coupon field reports that coupons are
        // unsupported.
        pick(pay, STAR);
        assertEquals("27.45元", text(pay, "values"));
        assertEquals("不支持", text(pay, "tv_deduction"));

        // Closing the screen reports a cancel with code -1 and the original amount, then finishes
        // the activity.
        view(pay, "clear").performClick();
        assertEquals("[error -1 取消支付 30.5]", results.toString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theWelfareCoinAndSubsidySwitchesExcludeEachOtherAndAreCapped() throws Exception {
        // Set before login, so the subsidy switch row is shown with a 12% rate.
        server.subsidy = true;
        loggedIn();
        server.credit("alice", "flb", 10);
        ChargeActivity pay = openPay("30");
        assertEquals(View.VISIBLE, view(pay, "bill_re").getVisibility());
        assertEquals("优惠12.0%", text(pay, "discount_bill"));
        assertEquals("余额:10", text(pay, "reduce_fuli"));
        pick(pay, ALIPAY);

        // With a welfare-coin balance of 10, switching it on takes 10 off before the discount.
        // Prices with this switch are formatted with two decimals ("18.00元").
        view(pay, "fuli_open").performClick();
        assertEquals("18.00元", text(pay, "values")); // (30 - 10) x 0.9
        // Turning the subsidy on while welfare coins are on is refused with a toast, and the price
        // stays as it was.
        view(pay, "charge_bill_open").performClick();
        assertEquals("百亿补贴不能与福利币同时使用", toast());
        view(pay, "fuli_open").performClick();
        assertEquals("27.00元", text(pay, "values"));

        // The subsidy replaces the 0.9 discount rather than adding to it, and it makes coupons
        // unavailable.
        view(pay, "charge_bill_open").performClick();
        assertEquals("26.40元", text(pay, "values")); // 30 x 0.88
        assertEquals("不可用", text(pay, "tv_deduction"));
        // The toast is reset so that the next assertion proves the refusal shows its message
        // again.
        ShadowToast.reset();
        view(pay, "fuli_open").performClick();
        assertEquals("百亿补贴不能与福利币同时使用", toast());
        view(pay, "charge_bill_open").performClick();
        assertEquals("27.00元", text(pay, "values"));

        // The added credit makes the welfare-coin balance larger than the price. The changed
        // channel id applies only to screens opened after this, because openPay fetches the
        // channels anew.
        server.credit("alice", "flb", 90); // more 福利币 than the price: capped at the price
        server.channels[WECHAT][0] = "11";
        ChargeActivity again = openPay("30");
        pick(again, ALIPAY);
        view(again, "fuli_open").performClick();
        // The welfare-coin deduction is capped at the price, so the Alipay total falls to zero
        // rather than going negative.
        assertEquals("0.00元", text(again, "values"));
        pick(again, WECHAT);
        view(again, "fuli_open").performClick(); // channel 11 is priced again too
        assertEquals("27.00元", text(again, "values"));
    }

    @Test
    public void theCouponDialogListsTheCouponsAndAppliesTheChosenOne() throws Exception {
        loggedIn();
        ChargeActivity pay = openPay("30");
        // Coupons are granted after the screen is open: the dialog asks the server each time it
        // opens. For a 30 order, two of these three count as available and one does not.
        server.grantCoupon("alice", 5, 10);
        server.grantCoupon("alice", 50, 100);
        server.grantCoupon("alice", 3, 20);
        pick(pay, PTB);
        view(pay, "charge_rl_deduction").performClick();
        // Idling lets the DialogFragment transaction commit; otherwise findFragmentByTag would
        // find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DeductionDialog dialog = (DeductionDialog) pay.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
        Await.until("the coupons", () -> dialog.availableList.size() == 2);
        assertEquals(1, dialog.unavailableList.size());
        assertEquals("有2张抵扣券可用", dialog.coupon_number.getText().toString());

        // Choosing the first coupon names it in the coupon field and reprices the platform-coin
        // row with 5 taken off before the discount.
        dialog.availableListView.performItemClick(null, 0, 0);
        assertEquals("5.0元抵扣券", text(pay, "tv_deduction"));
        assertEquals("225.0平台币", text(pay, "values")); // (30 - 5) x 0.9 x 10

        view(pay, "charge_rl_deduction").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeductionDialog again = (DeductionDialog) pay.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
        Await.until("the coupons", () -> again.availableList.size() == 2);
        assertEquals("1", again.availableList.get(0).getSelect()); // the chosen coupon is marked
        // Confirming while the marked coupon is still selected clears the choice: the field
        // returns to its prompt and the price returns to 30 × 0.9 × 10 = 270.0.
        again.sure.performClick();
        assertEquals("请选择抵扣券", text(pay, "tv_deduction"));
        assertEquals("270.0平台币", text(pay, "values"));

        server.answers.put("pay/coupons", "{\"code\":1,\"data\":[[]]}"); // one group only: none to choose
        view(pay, "charge_rl_deduction").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeductionDialog none = (DeductionDialog) pay.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
        // With no available coupons, the dialog shows its empty-list view; the test waits for that
        // view because the answer arrives in the background.
        Await.until("the empty list", () -> none.tag.getVisibility() == View.VISIBLE);
        assertTrue(none.availableList.isEmpty());
    }

    /**
     * Shared by both WebView pages. A volume key is ignored, and back goes one page back in the
     * WebView without finishing the activity while there is history. canGoBack is left false for
     * the steps that follow.
     */
    private static void keysLeaveThePageOpenAndBackGoesBack(android.app.Activity page, WebView web) {
        page.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(web).setCanGoBack(true);
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
    }

    /**
     * Opens a 30 order, picks the row and presses pay; the screen is returned so that callers can
     * check it finished.
     */
    private ChargeActivity payWith(int row) throws Exception {
        ChargeActivity pay = openPay("30");
        pick(pay, row);
        view(pay, "btn_pay").performClick();
        return pay;
    }

    @Test
    public void balanceChannelsChargeWhatTheAccountHolds() throws Exception {
        loggedIn();
        // Each row holds: the balance key, a credit that exactly covers the price, the refusal
        // line and the success line. For example 270 = 30 × 0.9 × 10 for platform coins, 30
        // undiscounted for vouchers and 27 = 30 × 0.9 for stars.
        String[][] channels = {{"ptb", "270", "error -34 余额不足 30.0", "success 30.0 平台币充值成功"},
                {"voucher", "30", "error -34 充值失败 30.0", "success 30.0 游币充值成功"},
                {"star", "27", "error -34 余额不足 30.0", "success 30.0 游币充值成功"}};
        int[] rows = {PTB, VOUCHER, STAR};
        for (int i = 0; i < rows.length; i++) {
            ChargeActivity refused = payWith(rows[i]);
            // With an empty balance, the order is refused and the screen finishes. The service is
            // then started with the login_success extra.
            Await.until("the refusal", () -> !results.isEmpty());
            assertEquals(channels[i][2], results.remove(0));
            assertTrue(refused.isFinishing());
            assertEquals("login_success", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("login_success"));

            // After crediting exactly the price, the same channel succeeds and spends the whole
            // balance, which shows the amount charged equals the price shown.
            server.credit("alice", channels[i][0], Double.parseDouble(channels[i][1]));
            ChargeActivity paid = payWith(rows[i]);
            Await.until("the charge", () -> !results.isEmpty());
            assertEquals(channels[i][3], results.remove(0));
            assertEquals(0, server.balance("alice", channels[i][0]), 0.001);
            assertTrue(paid.isFinishing());
        }
    }

    @Test
    public void alipayAndH5OrdersOpenTheirPaymentAndAFreeOrderCompletesAtOnce() throws Exception {
        loggedIn();
        payWith(ALIPAY);
        Intent alipay = nextActivity(AilipayActivity.class);
        // An Alipay order starts the service with a "payResult" extra, and the order data carries
        // the discounted 27.0 total.
        assertEquals("payResult", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("login_success"));
        assertTrue(alipay.getStringExtra("data").contains("total_amount=27.0"));
        // The first run of the Alipay page ends in a failure with code 0. After PayTask.payNext,
        // the next run of the same intent reports success.
        AilipayActivity unpaid = Robolectric.buildActivity(AilipayActivity.class, alipay).setup().get();
        Await.until("the answer", unpaid::isFinishing);
        assertEquals("[error 0 支付失败 30.0]", results.toString());
        PayTask.payNext();
        AilipayActivity paid = Robolectric.buildActivity(AilipayActivity.class, alipay).setup().get();
        Await.until("the answer", paid::isFinishing);
        assertEquals("success 30.0 支付成功", results.get(1));

        payWith(WECHAT);
        // The H5 intent carries its referrer, and the page loads the order data URL with that
        // value as the Referer header.
        Intent h5 = nextActivity(WXH5PayActivity.class);
        assertEquals("http://pay-two.example/", h5.getStringExtra("refer"));
        WXH5PayActivity page = Robolectric.buildActivity(WXH5PayActivity.class, h5).setup().get();
        assertEquals(h5.getStringExtra("data"), shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("http://pay-two.example/", shadowOf(page.webView).getLastAdditionalHttpHeaders().get("Referer"));
        keysLeaveThePageOpenAndBackGoesBack(page, page.webView);
        // Once the page starts loading the cashier URL, the activity ends with result code 200.
        // Its own back button ends it with 300 instead.
        page.webView.loadUrl("http://pay.example/h5/cashierPay.htm");
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, page.webView.getUrl(), null);
        assertEquals(200, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        WXH5PayActivity backed = Robolectric.buildActivity(WXH5PayActivity.class, h5).setup().get();
        backed.backButton.performClick();
        assertEquals(300, shadowOf(backed).getResultCode());

        // A welfare-coin balance of 30 covers the whole price, so paying completes at once with
        // success and opens no payment page.
        server.credit("alice", "flb", 30);
        results.clear();
        ChargeActivity free = openPay("30");
        pick(free, ALIPAY);
        view(free, "fuli_open").performClick();
        view(free, "btn_pay").performClick();
        Await.until("the answer", () -> !results.isEmpty());
        assertEquals("[success 30.0 支付成功]", results.toString());
        assertTrue(free.isFinishing());

        ChargeActivity unreached = openPay("30"); // a failed order can be paid again
        pick(unreached, ALIPAY);
        // A non-JSON order answer shows the retry toast and makes the pay button clickable again.
        // answers is cleared so later orders get normal replies.
        server.answers.put("pay/order", "<html>busy</html>");
        view(unreached, "btn_pay").performClick();
        Await.until("the failure", () -> "下单失败，请重试".equals(toast()));
        server.answers.clear();
        assertTrue(view(unreached, "btn_pay").isClickable());
        ChargeActivity lapsed = openPay("30");
        pick(lapsed, ALIPAY);
        // Ending the session on the server makes the order refused with the relogin toast; again
        // the button is re-enabled.
        server.endSession("alice");
        view(lapsed, "btn_pay").performClick();
        Await.until("the refusal", () -> "登录已失效, 请重新登录".equals(toast()));
        assertTrue(view(lapsed, "btn_pay").isClickable());
    }

    @Test
    public void theServicePollsTheOrderUntilPaidOrSixChecks() throws Exception {
        loggedIn();
        payWith(WECHAT);
        nextActivity(WXH5PayActivity.class);
        // The poll intent is the service start that the WeChat order recorded.
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The order is marked paid before the service starts, so the first check already sees it
        // paid: result code 1 after a single check, with polling stopped.
        server.markPaid(server.lastOrderId());
        ServiceController<ValnonorSDKAppService> service = Robolectric.buildService(ValnonorSDKAppService.class, poll).create().startCommand(0, 1);
        Await.until("the paid answer", () -> ValnonorSDKAppService.payResultCode == 1);
        assertFalse(ValnonorSDKAppService.isPolling);
        assertEquals(1, ValnonorSDKAppService.pollCount);
        List<String> events = com.bytedance.applog.AppLog.events;
        // The purchase event sent to AppLog describes the paid order and its 27 total.
        assertEquals("purchase 类型 三十天 123 x1 h5 ¥ true 27", events.get(events.size() - 1));
        // Waits out the loop's pause so that the static counters can be reused for the second
        // order.
        Thread.sleep(7500); // the loop ends after its pause

        payWith(WECHAT);
        nextActivity(WXH5PayActivity.class);
        // The statics are reset by hand before the second order is polled by the same service
        // instance under a new start id.
        ValnonorSDKAppService.payResultCode = 0;
        ValnonorSDKAppService.pollCount = 0;
        service.startCommand(0, 2);
        Await.until("the first check", () -> ValnonorSDKAppService.pollCount == 1);
        // Moving the count to five makes the next unpaid check the sixth, which ends polling with
        // the result still 0.
        ValnonorSDKAppService.pollCount = 5; // as if five checks had gone unpaid
        Await.until("the sixth check", () -> ValnonorSDKAppService.pollCount == 6);
        assertFalse(ValnonorSDKAppService.isPolling);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ValnonorSDKAppService.payResultCode);
        assertEquals(6, ValnonorSDKAppService.pollCount);
        service.destroy();
        // serviceCount is back to zero on destroy, because no heartbeat was started in this test.
        assertEquals(0, ValnonorSDKAppService.serviceCount); // no heartbeat ran here, so none is lost
    }

    @Test
    public void onACloudPhoneTheOrderGoesToTheCloudAndItsMessageChecksTheOrder() throws Exception {
        // With cloud paying on and the message SDK on the cloud, the config sets isPaying after
        // login, which is awaited before ordering.
        server.cloudPaying = true;
        MessageSdkHelper.runOnCloud(true, null);
        loggedIn();
        Await.until("the cloud config", () -> ValnonorSDKAppService.isPaying);
        ChargeActivity pay = payWith(WECHAT);
        // On a cloud phone, the order is handed to MessageSdkHelper with the order id instead of
        // opening a page locally.
        Await.until("the interception", () -> !MessageSdkHelper.interceptedPayments.isEmpty());
        assertTrue(MessageSdkHelper.interceptedPayments.get(0).contains(server.lastOrderId()));

        // Delivering a message for the order shows OrderResultDialog. Either button leads to a
        // check of the order with the server, so the result follows the server and not the button.
        MessageSdkHelper.deliver(new MessageInfo(server.lastOrderId()));
        shadowOf(Looper.getMainLooper()).idle();
        OrderResultDialog dialog = (OrderResultDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(MResource.getIdByName(pay, "id", "tv_success")).performClick();
        Await.until("the check", () -> !results.isEmpty());
        // The order is still unpaid, so even the success button reports an error with code -3, and
        // the pay screen finishes.
        assertEquals("[error -3 支付失败 30.0]", results.toString());
        assertTrue(pay.isFinishing());

        ChargeActivity paid = payWith(WECHAT);
        Await.until("the interception", () -> MessageSdkHelper.interceptedPayments.size() == 2);
        server.markPaid(server.lastOrderId());
        MessageSdkHelper.deliver(new MessageInfo(server.lastOrderId()));
        shadowOf(Looper.getMainLooper()).idle();
        ((OrderResultDialog) ShadowDialog.getLatestDialog()).findViewById(MResource.getIdByName(pay, "id", "tv_fail")).performClick();
        Await.until("the check", () -> results.size() == 2);
        assertEquals("success 30.0 这不是准确回调，网页支付是否成功以后台通知为准", results.get(1));
        assertTrue(paid.isFinishing());
    }

    @Test
    public void theWebPayPageAndTheWaitingScreenFollowTheOrder() throws Exception {
        loggedIn();
        // The web page reports through these statics, so they are set before it is built.
        ChargeActivity.paymentListener = listener;
        ChargeActivity.instance = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // price is the discounted amount and cost_price the original; callbacks report cost_price,
        // here 30.0.
        Intent start = new Intent(game, JZWebPayActivity.class).putExtra("price", 27.0).putExtra("cost_price", 30.0)
                .putExtra("username", "alice").putExtra("type", "zfb").putExtra("id", 3).putExtra("cid", "0");
        JZWebPayActivity web = Robolectric.buildActivity(JZWebPayActivity.class, start).setup().get();
        Await.until("the order page", () -> shadowOf(web.webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("pay/h5?orderid=" + web.orderId));
        keysLeaveThePageOpenAndBackGoesBack(web, web.webView);
        assertTrue(results.isEmpty());
        // When a page of the order-query URL finishes loading, the page ends with result 300,
        // closes the pay screen and reports success.
        web.webView.loadUrl("http://pay.example/queryordertz.asp?orderid=" + web.orderId);
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, web.webView.getUrl());
        assertEquals(300, shadowOf(web).getResultCode());
        assertTrue(ChargeActivity.instance.isFinishing());
        assertEquals("[success 30.0 这不是准确回调]", results.toString());
        JZWebPayActivity cancelled = Robolectric.buildActivity(JZWebPayActivity.class, start).setup().get();
        Await.until("its order page", () -> shadowOf(cancelled.webView).getLastLoadedUrl() != null);
        // Cancelling also ends with 300 and adds a second result line.
        cancelled.cancelView.performClick();
        assertEquals(300, shadowOf(cancelled).getResultCode());
        assertEquals(2, results.size());

        // The waiting screen polls the latest order. After a second, while it is unpaid, the
        // reward text stays hidden.
        WaitConfirmationActivity wait = Robolectric.buildActivity(WaitConfirmationActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wait.rewardText.getVisibility());
        server.markPaid(cancelled.orderId); // the last order
        // Once the order is paid, the reward shows, the rocket image is hidden and polling stops.
        Await.until("the reward", () -> wait.rewardText.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, wait.rocketImage.getVisibility());
        assertFalse(wait.polling);
        wait.cancelText.performClick();
        assertTrue(wait.isFinishing());
    }
}
