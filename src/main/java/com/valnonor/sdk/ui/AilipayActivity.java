/*
 * Runs one Alipay payment for the order string in the launching intent and reports the outcome
 * through the shared payment listener. onCreate stores the activity reference and then reads the
 * "data" extra. doPay runs the blocking PayTask call on a TaskExecutor worker and posts the result
 * map to the handler under what 1000. On the main thread, the handler wraps the map in PayResult
 * and sets ChargeView.paymentSucceeded. It then builds a success or error object carrying the
 * intent's "money" extra, calls ChargeActivity.paymentListener, sets result 9 and finishes.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.TaskExecutor;
import com.valnonor.sdk.view.ChargeView;

import java.util.Map;

public class AilipayActivity extends Activity
{

    /**
     * Assigned in onCreate before the payment starts; PayTask and the failure Toast use it as
     * their context.
     */
    public Activity activity;

    public void startPayFromIntent()
    {
        // If the "data" extra is missing, null is passed straight on to doPay.
        String data = this.getIntent().getStringExtra("data");
        doPay(data);
    }

    /**
     * 调起支付宝支付，payInfo 为订单信息字符串
     */
    public final void doPay(final String payInfo)
    {
        // The catch covers only handing the job to the executor; exceptions thrown inside run
        // happen on the worker thread and do not reach it.
        try
        {
            TaskExecutor.getInstance().execute(new Runnable()
            {

                @Override
                public void run()
                {

                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    // The result map goes back through the handler, so the listener calls and
                    // finish run on the main thread that created the handler.
                    Message msg = new Message();
                    // 1000 is the only what value the handler acts on; any other value falls to
                    // the default branch and is ignored.
                    msg.what = 1000;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, "支付失败" + e, Toast.LENGTH_LONG).show();
        }
    }

    public Handler handler = new Handler()
    {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1000:
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String result = payResult.getResult(); // 同步返回需要验证的信息
                // Only status "9000" takes the success branch; every other status reports an
                // error.
                if (payResult.getResultStatus().equals("9000"))
                {
                    ChargeView.paymentSucceeded = true;
                    PaymentCallbackInfo payinfo = new PaymentCallbackInfo();
                    // Money falls back to 1 when the launching intent has no "money" extra; the
                    // error branch uses the same default.
                    payinfo.money = (AilipayActivity.this.getIntent().getDoubleExtra("money", 1));
                    payinfo.msg = "支付成功";
                    ChargeActivity.paymentListener.paymentSuccess(payinfo);
                }
                else
                {
                    ChargeView.paymentSucceeded = false;
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.msg = "支付失败";
                    errorMsg.money = (AilipayActivity.this.getIntent().getDoubleExtra("money", 1));
                    ChargeActivity.paymentListener.paymentError(errorMsg);
                }
                // Both branches reach this point, so the caller always receives result code 9
                // whatever the outcome.
                AilipayActivity.this.setResult(9);
                AilipayActivity.this.finish();
                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_ailipay"));
        activity = this;
        startPayFromIntent();
    }
}
