/*
 * Pairs a numeric payment channel id with its display text.
 */
package com.selrelor.sdk.domain;

/**
 * 支付渠道
 */
public class ChannelMessage {
    public int channelId;
    public String channelDes;
}
