package com.xcloudplay.messagesdk.entity;

/** Stand-in for a cloud-phone message (com.xcloudplay.messagesdk.entity). */
public class MessageInfo {
    private final String payload;

    public MessageInfo(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
