package com.kf5.sdk.im.entity;

/**
 * Send state of a chat message.
 */
public enum Status {
    SENDING, SUCCESS, FAILED
}
