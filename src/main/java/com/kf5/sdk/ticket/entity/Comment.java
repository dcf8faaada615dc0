/*
 * Holds one ticket comment as final fields set once in the constructor: text, creation time,
 * author, attachments and a Status. The attachment list is stored as given, so it is the caller's
 * list object.
 */
package com.kf5.sdk.ticket.entity;

import com.kf5.sdk.helpcenter.entity.Attachment;
import com.kf5.sdk.im.entity.Status;

import java.util.List;

/**
 * A comment of a ticket, with its attachments and its send state.
 */
public class Comment {
    private final String content;
    private final long createdAt;
    private final String authorName;
    private final List<Attachment> attachmentList;
    private final Status messageStatus;

    /**
     * FeedBackDetailsActivity passes created_at as the server sent it and gives Status.SUCCESS to
     * every comment it loads.
     */
    public Comment(String content, long createdAt, String authorName, List<Attachment> attachmentList, Status messageStatus) {
        this.content = content;
        this.createdAt = createdAt;
        this.authorName = authorName;
        this.attachmentList = attachmentList;
        this.messageStatus = messageStatus;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getAuthorName() {
        return authorName;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public Status getMessageStatus() {
        return messageStatus;
    }
}
