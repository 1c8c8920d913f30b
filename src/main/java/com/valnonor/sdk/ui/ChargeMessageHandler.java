/*
 * Receives message SDK callbacks and posts a ChargeMessageTask for each to the charge activity's
 * main looper. The dialog the task builds is therefore always shown on the main thread, whatever
 * thread delivers the message.
 */
package com.valnonor.sdk.ui;

import android.os.Handler;

import com.xcloudplay.messagesdk.MessageHandler;
import com.xcloudplay.messagesdk.entity.MessageInfo;

public class ChargeMessageHandler implements MessageHandler {
    public final ChargeActivity chargeActivity;
    public ChargeMessageHandler(ChargeActivity chargeActivity){
        super();
        this.chargeActivity = chargeActivity;
    }
    @Override
    public void onReceiveMessage(MessageInfo messageInfo) {
        Handler handler = new Handler(this.chargeActivity.getMainLooper());
        ChargeMessageTask messageTask = new ChargeMessageTask(this, messageInfo);
        handler.post(messageTask);
    }
}
