package com.kf5.sdk.im.entity;

import com.kf5.sdk.system.utils.ChatUtils;

/**
 * Kind of chat row: a message received from an agent or the robot, one sent by the visitor, or a
 * system notice; an upload gets the row of its type (picture, video, voice).
 */
public enum MessageType {
    RECEIVED_TEXT, SEND_TEXT, SYSTEM, RECEIVED_IMAGE, SEND_IMAGE, RECEIVED_VIDEO, SEND_VIDEO, RECEIVED_VOICE, SEND_VOICE;

    public static MessageType of(IMMessage message) {
        if (IMMessage.ROLE_SYSTEM.equals(message.getRole())) {
            return SYSTEM;
        }
        boolean sent = IMMessage.ROLE_VISITOR.equals(message.getRole());
        String upload = message.getUpload() == null ? null : message.getUpload().getType();
        if (ChatUtils.isImage(upload)) {
            return sent ? SEND_IMAGE : RECEIVED_IMAGE;
        } else if (ChatUtils.isVideo(upload)) {
            return sent ? SEND_VIDEO : RECEIVED_VIDEO;
        } else if (ChatUtils.isAudio(upload)) {
            return sent ? SEND_VOICE : RECEIVED_VOICE;
        }
        return sent ? SEND_TEXT : RECEIVED_TEXT;
    }
}
