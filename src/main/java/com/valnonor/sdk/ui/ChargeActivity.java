/*
 * Hosts the charge screen and turns payment outcomes into calls on the static paymentListener.
 * onCreate reads the "money" extra, publishes itself in the static instance and shows a
 * ChargeView. While ValnonorSDKAppService.isPaying is set, it also initialises MessageSdkHelper
 * with a ChargeMessageHandler, so incoming messages can lead to an order check. checkOrder sends
 * the order id to the server and reports success when the reply's z is 1, and error code -3
 * otherwise or when the request fails; it then finishes. onActivityResult reports success for
 * request code 200 with result 0 or 300, and finishes on any result.
 */
package com.valnonor.sdk.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ZbcResult;
import com.valnonor.sdk.util.HttpUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ResultCallback;
import com.valnonor.sdk.view.ChargeView;
import com.xcloudplay.messagesdk.CallbackListener;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChargeActivity extends BaseActivity {
  /**
   * Holds the latest created instance; JZWebPayActivity reads it to finish this screen from its
   * page callbacks.
   */
  public static ChargeActivity instance;
  public double money;
  public static OnChargerListener chargerListener;
  /**
   * Shared with the other payment activities; every result path dereferences it without a null
   * check, so it must be set before any payment result arrives.
   */
  public static OnPaymentListener paymentListener;
  public List<String> pendingPermissions = new ArrayList();

  public static String[] permissions = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };
  public int retryCount = 0;

  /**
   * Static entry that ChargeMessageDialogListener uses to reach an instance's checkOrder.
   */
  public static void checkOrderFor(ChargeActivity activity, String orderId) {
    activity.checkOrder(orderId);
  }

  public final void checkOrder(String orderId) {
    Map<String, Object> params = new LinkedHashMap<>();
    params.put("orderid", orderId);
    HttpUtil.getInstance().request("http://sdk2.gamesdk.example/sdkapicoupon/pay/checkorder", params, new ResultCallback<ZbcResult>() {
      @Override
      public void onSuccess(ZbcResult result) {
        // Only z equal to 1 counts as success; any other value reports error code -3 with the
        // stored money.
        if (result.getZ() == 1) {
          PaymentCallbackInfo info = new PaymentCallbackInfo();
          info.msg = "这不是准确回调，网页支付是否成功以后台通知为准";
          info.money = money;
          paymentListener.paymentSuccess(info);
        } else {
          PaymentErrorMsg errorMsg = new PaymentErrorMsg();
          errorMsg.code = -3;
          errorMsg.money = ChargeActivity.this.money;
          errorMsg.msg = "支付失败";
          paymentListener.paymentError(errorMsg);

        }
        // Finishes in both outcomes, so a confirmed or cancelled order dialog always ends the
        // charge screen.
        finish();
      }

      @Override
      public void onError(Exception exp) {
        // A network failure is reported the same way as a failed order: code -3, the stored money,
        // then finish.
        Logger.msg(exp.getLocalizedMessage());
        PaymentErrorMsg errorMsg = new PaymentErrorMsg();
        errorMsg.code = -3;
        errorMsg.money = ChargeActivity.this.money;
        errorMsg.msg = "支付失败";
        paymentListener.paymentError(errorMsg);

        finish();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ValnonorSDKAppService.isPaying){
      MessageSdkHelper.init(this, new ChargeMessageHandler(this), new CallbackListener() {
        @Override
        public void onError(String code) {
          Logger.msg("初始化失败：" + code);
          // 初始化失败
        }

        @Override
        public void onSuccess(String s) {
          // 初始化成功
          Logger.msg("初始化成功：" + s);
        }
      });
    }
    // Defaults to 0 when the caller passes no "money"; this is the amount checkOrder reports.
    money = this.getIntent().getDoubleExtra("money", 0);

    instance = this;
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    pushView2Stack(new ChargeView(this, chargerListener).getRootView());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result codes 0 and 300 both give the same success, with money 0 and a message saying the
    // real outcome comes from the server notification.
    if ((requestCode == 200) && (resultCode == 0)) {
      PaymentCallbackInfo info = new PaymentCallbackInfo();
      info.msg = "这不是准确回调，网页支付是否成功以后台通知为准";
      info.money = 0;
      paymentListener.paymentSuccess(info);
      finish();
    }

    if ((requestCode == 200) && (resultCode == 300)) {
      PaymentCallbackInfo info = new PaymentCallbackInfo();
      info.msg = "这不是准确回调，网页支付是否成功以后台通知为准";
      info.money = 0;
      paymentListener.paymentSuccess(info);
      finish();
    }
    // Finishes after any activity result, including request and result codes not handled above.
    this.finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Repeats the isPaying condition from onCreate, so disconnect is attempted only when init was
    // attempted.
    if (ValnonorSDKAppService.isPaying && MessageSdkHelper.isRunningOnCloud()){
      MessageSdkHelper.disconnect();
    }
  }
}
