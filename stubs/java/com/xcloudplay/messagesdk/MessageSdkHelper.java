package com.xcloudplay.messagesdk;

import android.content.Context;

import com.xcloudplay.messagesdk.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud-phone message channel (com.xcloudplay.messagesdk), whose host is not
 * rebuilt. This is not a cloud phone unless a test's own runOnCloud call says so; a message
 * reaches the handler only when a test delivers one.
 */
public class MessageSdkHelper {
    private static boolean onCloud;
    private static String initMessage;
    private static MessageHandler handler;
    /** The orders handed over by paymentInterception, in order. */
    public static final List<String> interceptedPayments = new ArrayList<>();

    /** A test's own call: from now on this runs on a cloud phone that starts with initMessage. */
    public static void runOnCloud(boolean cloud, String message) {
        onCloud = cloud;
        initMessage = message;
    }

    /** A test's own call: the cloud sends a message. */
    public static void deliver(MessageInfo message) {
        if (handler != null) handler.onReceiveMessage(message);
    }

    public static void init(Context context, MessageHandler messageHandler, CallbackListener listener) {
        if (!onCloud) {
            listener.onError("not running on a cloud phone");
            return;
        }
        handler = messageHandler;
        listener.onSuccess("connected");
    }

    public static boolean isRunningOnCloud() {
        return onCloud;
    }

    public static String getInitMessage() {
        return onCloud ? initMessage : null;
    }

    public static void paymentInterception(String order, boolean show) {
        interceptedPayments.add(order);
    }

    public static void disconnect() {
        handler = null;
    }
}
