/*
 * Creates outgoing visitor messages and local system notices. Every builder goes through build,
 * which stamps the creation time in seconds, a local timestamp from one shared counter and a
 * starting state. The upload builders then attach an Upload with a file type and path; the text
 * slot holds the remark for voice, the preview image path for video, and null for a picture.
 */
package com.kf5.sdk.im.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds the messages the visitor sends (state SENDING, a unique local timestamp) and system notices.
 */
public class IMMessageBuilder {
    /**
     * Static and atomic, so timestamps from every builder on every thread come from one strictly
     * increasing sequence.
     */
    private static final AtomicLong lastTimeStamp = new AtomicLong();

    private static IMMessage build(String type, String text, String role) {
        long now = System.currentTimeMillis();
        IMMessage message = new IMMessage();
        message.setType(type);
        message.setMessage(text);
        message.setRole(role);
        message.setCreated(now / 1000);
        // If two messages are built in the same millisecond 1000, the first gets 1000 and the
        // second max(1001, 1000) = 1001, so local ids stay unique even if the clock repeats or
        // steps back.
        message.setTimeStamp(lastTimeStamp.updateAndGet(last -> Math.max(last + 1, now)));
        // System notices start as SUCCESS; every other built message starts as SENDING.
        message.setStatus(IMMessage.ROLE_SYSTEM.equals(role) ? Status.SUCCESS : Status.SENDING);
        return message;
    }

    public static IMMessage buildSendTextMessage(String text) {
        return build("chat.msg", text, IMMessage.ROLE_VISITOR);
    }

    public static IMMessage buildSendAIMessage(String text) {
        return build("chat.ai_send", text, IMMessage.ROLE_VISITOR);
    }

    public static IMMessage buildSendVoiceMessage(Context context, String path, String remark) {
        IMMessage message = build("chat.upload", remark, IMMessage.ROLE_VISITOR);
        message.setUpload(new Upload("amr", path));
        return message;
    }

    public static IMMessage buildSendVideoMessage(String videoPath, String imagePath) {
        IMMessage message = build("chat.upload", imagePath, IMMessage.ROLE_VISITOR);
        message.setUpload(new Upload("mp4", videoPath));
        return message;
    }

    public static IMMessage buildSendImageMessage(java.io.File image) {
        IMMessage message = build("chat.upload", null, IMMessage.ROLE_VISITOR);
        message.setUpload(new Upload(com.kf5.sdk.system.utils.ChatUtils.getPrefix(image.getName()), image.getPath()));
        return message;
    }

    public static IMMessage buildSystemMessage(String text) {
        return build("chat.system", text, IMMessage.ROLE_SYSTEM);
    }

    /**
     * Returns a new mutable list holding just this one message.
     */
    public static List<IMMessage> addIMMessageToList(IMMessage message) {
        List<IMMessage> list = new ArrayList<>();
        list.add(message);
        return list;
    }
}
