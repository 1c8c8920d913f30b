/*
 * Submits a charge paid with the "djq" pay type and reports the outcome to the charge screen's
 * payment listener. readIntentExtras must run first: it stores the activity and context and copies
 * the order fields from the launching intent. submitCharge then shows a loading dialog and sends
 * the charge on a background thread. Back on the main thread it reports success or failure,
 * restarts ValnonorSDKAppService with a "login_success" extra and finishes the activity.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.LocalStore;
import com.valnonor.sdk.view.ChargeView;

public class CoinChargeHandler extends ChargeBase implements View.OnClickListener{
    public String roleId;
    public String serverId;
    public double money;
    public String productName;
    public String productDesc;
    public double payMoney;
    public Activity activity;
    public double discount;
    public String callbackUrl;
    public String attach;
    public String couponId;
    public String sessionBinding;
    public int bonusFlag;
    public int payMode;

    {
        couponId = "0";
        payMode = 1;
    }

    @Override
    public void submitCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                ApiClient apiClient = ApiClient.getInstance(context);
                // Prefers the stored "imei" value and falls back to the device info when the
                // stored value is an empty string.
                String mobile = LocalStore.getInstance(context).get("imei").equals("") ? ValnonorSDKAppService.deviceMsg.imeil : LocalStore.getInstance(context).get("imei");
                return apiClient.charge(
                        bonusFlag,
                        discount, sessionBinding, couponId, "djq", payMoney, mobile,
                        ValnonorSDKAppService.token, ValnonorSDKAppService.channel,
                        ValnonorSDKAppService.userInfo.username,
                        ValnonorSDKAppService.userInfo.trumpetusername,
                        roleId,
                        serverId,
                        ValnonorSDKAppService.gameId,
                        productName,
                        productDesc,
                        attach,
                        callbackUrl,
                        money
                );
            }

            @Override
            public void onPostExecute(ResultCode pay) {
                // An exception from dismissing the loading dialog is printed and does not stop the
                // result handling below.
                try {
                    LoadingDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A code of 1 counts as success; every other code goes to the error branch.
                if (pay.code == 1){
                    // The amount is payMoney truncated to an int, so 6.9 is reported as 6.
                    GameReportHelper.onEventPurchase("类型",CoinChargeHandler.this.productDesc,"ID",1,"djq","djq",true,(int)CoinChargeHandler.this.payMoney);
                    ChargeView.paymentSucceeded = true;
                    PaymentCallbackInfo pinfo = new PaymentCallbackInfo();
                    // The callback gets the amount from the "money" extra, not payMoney.
                    pinfo.money = CoinChargeHandler.this.money;
                    pinfo.msg = "游币充值成功";
                    // 执行回调
                    ChargeActivity.paymentListener.paymentSuccess(pinfo);
                }else {
                    // Only code -34 shows the server message to the user; the error callback
                    // always carries the fixed failure text.
                    if (pay.code == -34){

                        Toast.makeText(activity,pay.msg,Toast.LENGTH_SHORT).show();
                    }
                    ChargeView.paymentSucceeded = false;
                    PaymentErrorMsg perror = new PaymentErrorMsg();
                    perror.code = pay.code;
                    perror.msg = "充值失败";
                    perror.money = money;
                    ChargeActivity.paymentListener.paymentError(perror);
                }
                super.onPostExecute(pay);
                // Runs on both branches after the listener has been called, so the activity
                // finishes only once the outcome is delivered.
                Intent intent = new Intent(context, ValnonorSDKAppService.class);
                intent.putExtra("login_success","login_success");
                context.startService(intent);
                activity.finish();
            }
        }.execute();
    }

    public void readIntentExtras(Activity activity) {
        this.activity = activity;
        this.context = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // Missing amounts default to 0 and a missing discount to 1.0.
        money = intent.getDoubleExtra("money", 0);
        payMoney = intent.getDoubleExtra("paymoney", 0);
        Logger.msg("DZQ charge_money"+money);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        discount = intent.getDoubleExtra("discount", 1.0);
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        couponId = intent.getStringExtra("cid");
        sessionBinding = intent.getStringExtra("sb");
        bonusFlag = intent.getIntExtra("flb", 0);
    }

    @Override
    public void onClick(View v) {

    }
}
