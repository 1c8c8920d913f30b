/*
 * Holds one payment channel as ApiClient.getPayChannels fills it from the id, des and ext keys of
 * each item.
 */
package com.valnonor.sdk.domain;

/**
 * 支付渠道
 */
public class ChannelMessage {
    public int channelId;
    public String channelDes;
    public String channelExt;
}
