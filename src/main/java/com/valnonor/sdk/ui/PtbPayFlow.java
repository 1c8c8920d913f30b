package com.valnonor.sdk.ui;

import android.app.Activity;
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
 * 平台币扣款 (类型 "ptb"): setPayInfo 给出抵扣券与平台币数量, 其余取自充值页的 intent.
 */
public class PtbPayFlow extends ChargeBase {
    public Activity activity;
    public String deductionId = "0";
    public double payAmount;
    public String roleId, serverId, productName, productDesc, callbackUrl, attach, sessionBinding;
    public double money, discount;
    public int bonusFlag;

    public void setPayInfo(String deductionId, double amount) {
        this.deductionId = deductionId;
        this.payAmount = amount;
    }

    public void readIntentExtras(Activity activity) {
        this.activity = activity;
        this.context = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 0);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        discount = intent.getDoubleExtra("discount", 1.0);
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        sessionBinding = intent.getStringExtra("sb");
        bonusFlag = intent.getIntExtra("flb", 0);
    }

    @Override
    public void submitCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                return ApiClient.getInstance(context).charge(bonusFlag, discount, sessionBinding, deductionId, "ptb", payAmount,
                        ValnonorSDKAppService.deviceMsg.imeil, ValnonorSDKAppService.token, ValnonorSDKAppService.channel,
                        ValnonorSDKAppService.userInfo.username, ValnonorSDKAppService.userInfo.trumpetusername, roleId, serverId,
                        ValnonorSDKAppService.gameId, productName, productDesc, attach, callbackUrl, money);
            }

            @Override
            public void onPostExecute(ResultCode pay) {
                LoadingDialog.dismiss();
                if (pay != null && pay.code == 1) {
                    GameReportHelper.onEventPurchase("类型", productDesc, "ID", 1, "ptb", "ptb", true, (int) (payAmount / 10));
                    ChargeView.paymentInFlight = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = "平台币充值成功";
                    ChargeActivity.paymentListener.paymentSuccess(info);
                } else {
                    String msg = pay == null ? "充值失败" : pay.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    ChargeView.paymentInFlight = false;
                    PaymentErrorMsg error = new PaymentErrorMsg();
                    error.code = pay == null ? 0 : pay.code;
                    error.msg = msg;
                    error.money = money;
                    ChargeActivity.paymentListener.paymentError(error);
                }
                Intent intent = new Intent(context, ValnonorSDKAppService.class);
                intent.putExtra("login_success", "login_success");
                context.startService(intent);
                activity.finish();
            }
        }.execute();
    }
}
