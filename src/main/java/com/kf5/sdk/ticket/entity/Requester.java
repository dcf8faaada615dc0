/*
 * Holds one row of the ticket list as final fields; LookFeedBackActivity fills it from the server
 * keys that the underscore getters echo.
 */
package com.kf5.sdk.ticket.entity;

/**
 * A ticket of the user: status 0-4 (see the kf5_ticket_status labels), created in seconds.
 */
public class Requester {
    private final int id;
    private final int last_comment_id;
    private final long created_at;
    private final String description;
    private final int status;

    /**
     * LookFeedBackActivity hands id and last_comment_id on to the details screen, which stores
     * them as the ticket's read state.
     */
    public Requester(int id, int lastCommentId, long createdAt, String description, int status) {
        this.id = id;
        this.last_comment_id = lastCommentId;
        this.created_at = createdAt;
        this.description = description;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getLast_comment_id() {
        return last_comment_id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
