/*
 * Runnable posted to the main looper for one received message. It shows an OrderResultDialog on
 * the charge activity, and the dialog's listener, built from this task, later checks the order
 * named in the message payload.
 */
package com.valnonor.sdk.ui;

import com.valnonor.sdk.view.OrderResultDialog;
import com.xcloudplay.messagesdk.entity.MessageInfo;

public class ChargeMessageTask implements Runnable {
    public final ChargeMessageHandler messageHandler;
    public final MessageInfo messageInfo;
    public ChargeMessageTask(ChargeMessageHandler messageHandler, MessageInfo messageInfo){
        this.messageHandler = messageHandler;
        this.messageInfo = messageInfo;
    }

    @Override
    public void run() {
        OrderResultDialog orderResultDialog = new OrderResultDialog(this.messageHandler.chargeActivity, new ChargeMessageDialogListener(this));
        orderResultDialog.show();
    }
}
