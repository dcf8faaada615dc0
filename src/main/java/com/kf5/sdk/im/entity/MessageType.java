package com.kf5.sdk.im.entity;

/**
 * Kind of chat row: a message received from an agent or the robot, one sent by the visitor, or a
 * system notice.
 */
public enum MessageType {
    RECEIVED_TEXT, SEND_TEXT, SYSTEM;

    public static MessageType of(IMMessage message) {
        if (IMMessage.ROLE_SYSTEM.equals(message.getRole())) {
            return SYSTEM;
        }
        return IMMessage.ROLE_VISITOR.equals(message.getRole()) ? SEND_TEXT : RECEIVED_TEXT;
    }
}
