/*
 * Mutable holder for one chat message: its type string, text, sender role, user id, two times,
 * send state and optional attachment. Builders and parsers fill it through setters. The role
 * decides how MessageType classifies it, and whether IMMessageBuilder starts it as sending.
 */
package com.kf5.sdk.im.entity;

/**
 * One chat message. created is in seconds (server time); timeStamp is the local id given when the
 * visitor sends it; messageId is the server's id, 0 until the server has it.
 */
public class IMMessage {
    /**
     * Roles are compared with equals, so the case must match exactly; MessageType.of treats any
     * role other than system or visitor, including null, as a received message.
     */
    public static final String ROLE_VISITOR = "visitor";
    public static final String ROLE_AGENT = "agent";
    public static final String ROLE_ROBOT = "robot";
    public static final String ROLE_SYSTEM = "system";

    private long messageId;
    private String type;
    private String message;
    private String role;
    private int userId;
    private long created;
    private long timeStamp;
    /**
     * Defaults to SUCCESS, so a message filled in without an explicit state counts as delivered;
     * IMMessageBuilder sets SENDING for every non-system message it builds.
     */
    private Status status = Status.SUCCESS;
    /**
     * Null for a plain text message; MessageType.of then falls through to a text row.
     */
    private Upload upload;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }
}
