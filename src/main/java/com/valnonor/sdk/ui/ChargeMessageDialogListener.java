/*
 * Confirming and cancelling the order result dialog both run ChargeActivity.checkOrder with the
 * received message's payload as the order id, so the server reply alone decides the reported
 * outcome.
 */
package com.valnonor.sdk.ui;

import com.valnonor.sdk.view.OrderResultDialog;

public class ChargeMessageDialogListener implements OrderResultDialog.OrderResultListener{
    public final ChargeMessageTask messageTask;

    public ChargeMessageDialogListener(ChargeMessageTask messageTask) {
        super();
        this.messageTask = messageTask;
    }

    @Override
    public void onConfirm() {
        ChargeActivity.checkOrderFor(this.messageTask.messageHandler.chargeActivity, this.messageTask.messageInfo.getPayload());
    }

    @Override
    public void onCancel() {
        ChargeActivity.checkOrderFor(this.messageTask.messageHandler.chargeActivity, this.messageTask.messageInfo.getPayload());
    }
}
