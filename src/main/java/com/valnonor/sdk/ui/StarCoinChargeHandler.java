/*
 * Submits a charge paid with the "starcoin" pay type and reports the outcome to the charge
 * screen's payment listener, following the same flow as the coin charge handler. readIntentExtras
 * must run first to store the activity and context and copy the order fields. submitCharge sends
 * the charge in the background. On the main thread a null result only shows a toast and finishes
 * the activity; any other result reaches the success or error callback, restarts
 * ValnonorSDKAppService with a "login_success" extra and then finishes the activity.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.DialogConfig;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.LocalStore;
import com.valnonor.sdk.view.ChargeView;

public class StarCoinChargeHandler extends ChargeBase {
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
        // bonusFlag stays 0 because readIntentExtras does not read the "flb" extra; couponId is
        // replaced by the "cid" extra, which is null if absent.
        couponId = "0";
        bonusFlag = 0;
        payMode = 1;
    }

    @Override
    public void submitCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                ApiClient apiClient = ApiClient.getInstance(context);
                // Uses the stored "imei" value unless it is an empty string, in which case the
                // device info value is sent instead.
                String mobile = LocalStore.getInstance(context).get("imei").equals("") ? ValnonorSDKAppService.deviceMsg.imeil : LocalStore.getInstance(context).get("imei");
                return apiClient.charge(
                        bonusFlag,
                        discount, sessionBinding, couponId, "starcoin", payMoney, mobile,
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
                try {
                    LoadingDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A null result skips both payment callbacks and the service restart; the user
                // only sees the failure toast.
                if (pay == null){
                    Toast.makeText(activity,"充值失败",Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }
                if (pay.code == 1){
                    // The reported amount is DialogConfig.payAmount truncated to an int, not this
                    // handler's payMoney.
                    GameReportHelper.onEventPurchase("类型",StarCoinChargeHandler.this.productDesc,"123",1,"xing","xing",true,(int) DialogConfig.payAmount);
                    ChargeView.paymentSucceeded = true;
                    PaymentCallbackInfo pinfo = new PaymentCallbackInfo();
                    pinfo.money = StarCoinChargeHandler.this.money;
                    pinfo.msg = "游币充值成功";
                    // 执行回调
                    ChargeActivity.paymentListener.paymentSuccess(pinfo);
                }else {
                    // For code -34 the server message is shown by this toast and again by the next
                    // one; other failure codes show it once.
                    if (pay.code == -34){

                        Toast.makeText(activity,pay.msg,Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(activity,pay.msg,Toast.LENGTH_SHORT).show();
                    ChargeView.paymentSucceeded = false;
                    PaymentErrorMsg perror = new PaymentErrorMsg();
                    perror.code = pay.code;
                    // Unlike the fixed text in the coin handler, this error callback carries the
                    // server's own message.
                    perror.msg = pay.msg;
                    perror.money = money;
                    ChargeActivity.paymentListener.paymentError(perror);
                }
                // Reached only with a non-null result, after the listener has been called.
                super.onPostExecute(pay);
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
        callbackUrl = intent.getStringExtra("fcallbackurl");
        discount = intent.getDoubleExtra("discount", 1.0);
        attach = intent.getStringExtra("attach");
        couponId = intent.getStringExtra("cid");
        sessionBinding = intent.getStringExtra("sb");
    }
}
