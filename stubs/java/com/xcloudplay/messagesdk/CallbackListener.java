package com.xcloudplay.messagesdk;

/** Stand-in for the cloud-phone message channel's connect result (com.xcloudplay.messagesdk). */
public interface CallbackListener {
    void onSuccess(String message);

    void onError(String code);
}
