/*
 * Shows a dialog with two buttons that cannot be cancelled, reports which button was tapped to an
 * optional OrderResultListener, then dismisses itself. The style, layout and button ids all come
 * from MResource.getIdByName, which takes a resource type and a name.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

public class OrderResultDialog extends AlertDialog {
    private OrderResultListener listener;
    public OrderResultDialog(Context context, OrderResultListener listener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "valnonor_dialog_order"));

        // Back presses cannot close the dialog, so the two buttons are the only exits. Each tap
        // fires exactly one callback when a listener was given and always dismisses.
        setCancelable(false);
        findViewById(MResource.getIdByName(getContext(), "id", "tv_success")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        findViewById(MResource.getIdByName(getContext(), "id", "tv_fail")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    public interface OrderResultListener{
        void onConfirm();
        void onCancel();
    }
}
