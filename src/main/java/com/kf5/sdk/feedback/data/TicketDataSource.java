/*
 * Stores, in a private SharedPreferences file, each ticket's last comment id under the ticket id
 * and its read flag under the id plus ".read"; for ticket "7" the keys are "7" and "7.read".
 */
package com.kf5.sdk.feedback.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.kf5.sdk.ticket.entity.Message;

/**
 * Keeps, per ticket, the last comment id the user has seen.
 */
public class TicketDataSource {
    private final Context context;
    private SharedPreferences store;

    public TicketDataSource(Context context) {
        this.context = context;
    }

    /**
     * Must run before queryMessage or insertMessage, which use store without a null check.
     */
    public void open() {
        store = context.getSharedPreferences("kf5_ticket_read", Context.MODE_PRIVATE);
    }

    public Message queryMessage(String ticketId) {
        String lastCommentId = store.getString(ticketId, null);
        // A ticket never stored gives null.
        if (lastCommentId == null) {
            return null;
        }
        Message message = new Message();
        message.setId(ticketId);
        message.setLastCommentId(lastCommentId);
        message.setRead(store.getBoolean(ticketId + ".read", false));
        return message;
    }

    public void insertMessage(Message message) {
        store.edit().putString(message.getId(), message.getLastCommentId())
                .putBoolean(message.getId() + ".read", message.isRead()).apply();
    }
}
