/*
 * Shows an announcement that the user cannot dismiss, as a full-width dialog fragment whose text
 * comes from the "content" argument. onCreateView inflates the layout, reads the argument, sizes
 * and locks the dialog, then wires the views through bindViews and setBackKeyListener; onStart
 * reapplies the width. The back key and a touch outside do not close the dialog, and the close
 * button only calls the DismissCallback set with setListener, so the callback's owner must dismiss
 * the fragment.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class AnnouncementDialog extends DialogFragment {

    public View dialogView;
    public TextView contentText;
    public String content;
    public ImageView closeButton;
    public Context activity;
    /**
     * Must be set through setListener before the close button is tapped, since the click handler
     * calls it directly.
     */
    public DismissCallback listener;

    private DismissCallback getListener() {
        return listener;
    }

    /**
     * Runs after dialogView is inflated and content is read in onCreateView; both lookups search
     * the inflated layout, not the activity.
     */
    public final void bindViews() {
        contentText = (TextView) dialogView.findViewById(MResource.getIdByName(activity, "id", "dialog_tv_text"));
        contentText.setText("" + content);
        closeButton = (ImageView) dialogView.findViewById(MResource.getIdByName(activity, "id", "valnonor_dialog_close"));
        closeButton.setOnClickListener(new CloseClickListener());
    }

    public class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnnouncementDialog.this.getListener().onDismiss();
        }
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    public final void setBackKeyListener() {
        if (getDialog() == null) {
            return;
        }
        // Returning true for the back key consumes it, so the dialog stays open; every other key
        // returns false and gets normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "valnonor_announcement"), container, false);
        // Runs before the fragment's view is set on the dialog, which requestWindowFeature
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.content = bundle.getString("content");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the window to the display width in pixels while keeping the height already in
        // the window attributes.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int styleId = MResource.getIdByName(activity, "style", "MyDialog");
        setStyle(DialogFragment.STYLE_NO_TITLE, styleId);
        Dialog dlg = getDialog();
        dlg.setCanceledOnTouchOutside(false);
        // Together with the back key listener, this leaves the close button callback as the only
        // way out.
        dlg.setCancelable(false);
        bindViews();
        setBackKeyListener();
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so setting the layout after it applies the full width to
        // the shown window, and again whenever the fragment restarts.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
