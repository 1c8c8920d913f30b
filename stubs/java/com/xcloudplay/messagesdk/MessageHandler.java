package com.xcloudplay.messagesdk;

import com.xcloudplay.messagesdk.entity.MessageInfo;

/** Stand-in for the cloud-phone message channel's receiver (com.xcloudplay.messagesdk). */
public interface MessageHandler {
    void onReceiveMessage(MessageInfo messageInfo);
}
