/*
 * Charges through ApiClient.charge with type "ptb". Call setPayInfo before submitCharge, otherwise
 * the coupon id stays "0" and the amount 0. The request runs on an AsyncTask worker; the answer is
 * handled back on the main thread, where a non-null answer with code 1 counts as success. Either
 * way the listener in ChargeActivity hears the result, ValnonorSDKAppService is started with a
 * login_success extra and the activity closes.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.view.ChargeView;

/**
 * 平台币扣款 (类型 "ptb"): setPayInfo 给出抵扣券与平台币数量, 其余与 CoinChargeHandler 一样取自充值页的
 * intent.
 */
public class PtbPayFlow extends CoinChargeHandler {
    public String deductionId = "0";
    public double payAmount;

    public void setPayInfo(String deductionId, double amount) {
        this.deductionId = deductionId;
        this.payAmount = amount;
    }

    @Override
    public void submitCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                // Arguments must follow charge's parameter order: bonusFlag goes in as flb,
                // sessionBinding as sb, deductionId as cid; the remaining fields come from the
                // parent class and ValnonorSDKAppService.
                return ApiClient.getInstance(context).charge(bonusFlag, discount, sessionBinding, deductionId, "ptb", payAmount,
                        ValnonorSDKAppService.deviceMsg.imeil, ValnonorSDKAppService.token, ValnonorSDKAppService.channel,
                        ValnonorSDKAppService.userInfo.username, ValnonorSDKAppService.userInfo.trumpetusername, roleId, serverId,
                        ValnonorSDKAppService.gameId, productName, productDesc, attach, callbackUrl, money);
            }

            @Override
            public void onPostExecute(ResultCode pay) {
                LoadingDialog.dismiss();
                if (pay != null && pay.code == 1) {
                    // The last argument truncates: a payAmount of 95 gives 9.
                    GameReportHelper.onEventPurchase("类型", productDesc, "ID", 1, "ptb", "ptb", true, (int) (payAmount / 10));
                    ChargeView.paymentSucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = "平台币充值成功";
                    ChargeActivity.paymentListener.paymentSuccess(info);
                } else {
                    // A null answer means the request failed, so a fixed text stands in for the
                    // server message.
                    String msg = pay == null ? "充值失败" : pay.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    ChargeView.paymentSucceeded = false;
                    PaymentErrorMsg error = new PaymentErrorMsg();
                    error.code = pay == null ? 0 : pay.code;
                    error.msg = msg;
                    error.money = money;
                    ChargeActivity.paymentListener.paymentError(error);
                }
                // Runs for success and failure alike.
                Intent intent = new Intent(context, ValnonorSDKAppService.class);
                intent.putExtra("login_success", "login_success");
                context.startService(intent);
                activity.finish();
            }
        }.execute();
    }
}
