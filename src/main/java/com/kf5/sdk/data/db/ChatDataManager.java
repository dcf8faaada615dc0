/*
 * Keeps chat messages and agents in one SQLite database opened lazily through a single shared
 * helper; every method reaches it through db(), and close drops the helper so the next call
 * reopens it. A visitor's message is stored while it is sent, then found again by its local
 * timestamp when the send result or upload info arrives, and later matched by server id so a
 * pushed copy is not stored twice. Messages are read back in insertion order for paging.
 */
package com.kf5.sdk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kf5.sdk.im.entity.Agent;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Status;
import com.kf5.sdk.im.entity.Upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's local store: its messages (a visitor's own ones keyed by their local timestamp, all
 * by the server id once known) and the agents seen.
 */
public class ChatDataManager {
    public static final String DB_NAME = "kf5_chat.db";
    /**
     * Shared by all callers and guarded by the class lock that db and close hold.
     */
    private static Helper helper;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER,"
                    + " timestamp INTEGER, type TEXT, message TEXT, role TEXT, user_id INTEGER, created INTEGER,"
                    + " status TEXT, upload_type TEXT, local_path TEXT, url TEXT, token TEXT, width INTEGER, height INTEGER)");
            db.execSQL("CREATE TABLE agents (id INTEGER PRIMARY KEY, name TEXT, photo TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two threads cannot each create a helper; Helper takes the application
     * context, so an activity passed here is not kept.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new Helper(context);
        }
        return helper.getWritableDatabase();
    }

    /** Closes the store; the next call opens it again. */
    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Turns each value into the string form that rawQuery and update bind; a null becomes the text
     * "null".
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    public static Agent getAgent(Context context, int id) {
        try (Cursor cursor = db(context).rawQuery("SELECT name, photo FROM agents WHERE id = ?", args(id))) {
            // An unknown id gives an Agent with empty name and photo, and nothing is stored for
            // it.
            return cursor.moveToFirst() ? new Agent(id, cursor.getString(0), cursor.getString(1)) : new Agent(id, "", "");
        }
    }

    public static void saveAgent(Context context, Agent agent) {
        ContentValues values = new ContentValues();
        values.put("id", agent.getId());
        values.put("name", agent.getDisplayName());
        values.put("photo", agent.getPhoto());
        // id is the primary key, so saving an agent again replaces its earlier row.
        db(context).insertWithOnConflict("agents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the message unless it is stored already; tells whether it was new. */
    public static boolean insertMessage(Context context, IMMessage message) {
        SQLiteDatabase db = db(context);
        // A message whose server id is already stored is a duplicate, for example a pushed copy of
        // a message synced before.
        if (message.getMessageId() > 0) {
            try (Cursor cursor = db.rawQuery("SELECT 1 FROM messages WHERE message_id = ?", args(message.getMessageId()))) {
                if (cursor.moveToFirst()) {
                    return false;
                }
            }
        }
        // A visitor's own message pushed back by the server finds its local row by timestamp: that
        // row gets the server id and no second row is added. For example a message stored at
        // timestamp 1000 while sending, echoed with id 501, updates that row and returns false.
        if (message.getTimeStamp() > 0 && IMMessage.ROLE_VISITOR.equals(message.getRole())) {
            ContentValues values = new ContentValues();
            values.put("message_id", message.getMessageId());
            if (db.update("messages", values, "timestamp = ?", args(message.getTimeStamp())) > 0) {
                return false;
            }
        }
        ContentValues values = new ContentValues();
        values.put("message_id", message.getMessageId());
        values.put("timestamp", message.getTimeStamp());
        values.put("type", message.getType());
        values.put("message", message.getMessage());
        values.put("role", message.getRole());
        values.put("user_id", message.getUserId());
        values.put("created", message.getCreated());
        // status must be set, since name() is called on it.
        values.put("status", message.getStatus().name());
        // Only an upload's type, local path and url are stored here; token and image size are
        // written later by updateUpload and updateImageSize.
        if (message.getUpload() != null) {
            values.put("upload_type", message.getUpload().getType());
            values.put("local_path", message.getUpload().getLocalPath());
            values.put("url", message.getUpload().getUrl());
        }
        db.insert("messages", null, values);
        return true;
    }

    public static int countMessages(Context context) {
        // COUNT(*) always yields one row, so moveToFirst needs no check.
        try (Cursor cursor = db(context).rawQuery("SELECT COUNT(*) FROM messages", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Up to limit messages, oldest first, from the offset-th stored one. */
    public static List<IMMessage> queryMessages(Context context, long offset, int limit) {
        List<IMMessage> messages = new ArrayList<>();
        // Rows come in _id order, the order they were inserted; with 50 rows, limit 18 and offset
        // 32 return rows 32 to 49.
        try (Cursor cursor = db(context).rawQuery("SELECT message_id, timestamp, type, message, role, user_id,"
                + " created, status, upload_type, local_path, url FROM messages ORDER BY _id LIMIT ? OFFSET ?",
                args(limit, offset))) {
            while (cursor.moveToNext()) {
                IMMessage message = new IMMessage();
                message.setMessageId(cursor.getLong(0));
                message.setTimeStamp(cursor.getLong(1));
                message.setType(cursor.getString(2));
                message.setMessage(cursor.getString(3));
                message.setRole(cursor.getString(4));
                message.setUserId(cursor.getInt(5));
                message.setCreated(cursor.getLong(6));
                // A message still sending when the screen closed will not be confirmed any more.
                Status status = Status.valueOf(cursor.getString(7));
                message.setStatus(status == Status.SENDING ? Status.FAILED : status);
                // upload_type is null for plain messages, so only upload rows get an Upload;
                // token, width and height are not read back.
                if (cursor.getString(8) != null) {
                    message.setUpload(new Upload(cursor.getString(8), cursor.getString(9)));
                    message.getUpload().setUrl(cursor.getString(10));
                }
                messages.add(message);
            }
        }
        return messages;
    }

    public static void updateMessage(Context context, long timeStamp, Status status, long messageId, long created) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        // A server id of 0 or less means none is known, so only the status changes and the stored
        // id and time stay.
        if (messageId > 0) {
            values.put("message_id", messageId);
            values.put("created", created);
        }
        // Every row with this timestamp is updated.
        db(context).update("messages", values, "timestamp = ?", args(timeStamp));
    }

    public static void updateUpload(Context context, long timeStamp, String url, String token) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("token", token);
        db(context).update("messages", values, "timestamp = ?", args(timeStamp));
    }

    public static void deleteMessageByTimeStamp(Context context, long timeStamp) {
        db(context).delete("messages", "timestamp = ?", args(timeStamp));
    }

    public static void deleteMessage(Context context, long messageId) {
        db(context).delete("messages", "message_id = ?", args(messageId));
    }

    public static void updateImageSize(Context context, long messageId, int width, int height) {
        ContentValues values = new ContentValues();
        values.put("width", width);
        values.put("height", height);
        db(context).update("messages", values, "message_id = ?", args(messageId));
    }
}
