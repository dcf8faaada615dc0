/*
 * Lists one ticket's comments. initWidgets binds the adapter to the comments list, asks ChatApi
 * for the ticket named by the id extra and parses the reply into Comment objects inside the
 * callback. The main thread then swaps them into the list, refreshes the adapter and records the
 * ticket as read in TicketDataSource; a failure shows the error text as a toast.
 */
package com.kf5.sdk.ticket.ui;

import android.widget.ListView;

import com.kf5.sdk.R;
import com.kf5.sdk.core.callback.RequestCallback;
import com.kf5.sdk.feedback.data.TicketDataSource;
import com.kf5.sdk.helpcenter.entity.Attachment;
import com.kf5.sdk.im.api.ChatApi;
import com.kf5.sdk.im.entity.Status;
import com.kf5.sdk.system.base.BaseKf5Activity;
import com.kf5.sdk.system.entity.TitleBarProperty;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.ticket.adapter.CommentListAdapter;
import com.kf5.sdk.ticket.entity.Comment;
import com.kf5.sdk.ticket.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one ticket; once shown, its last comment counts as read in the ticket list.
 */
public class FeedBackDetailsActivity extends BaseKf5Activity {
    /**
     * Extra keys that LookFeedBackActivity fills when it opens a ticket.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_LAST_COMMENT_ID = "last_comment_id";
    /**
     * The adapter holds this same list, so it is changed in place and then notified, never
     * replaced.
     */
    final List<Comment> comments = new ArrayList<>();
    private CommentListAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.kf5_layout_refresh_listview;
    }

    @Override
    protected TitleBarProperty getTitleBarProperty() {
        return new TitleBarProperty.Builder().setTitleContent(getString(R.string.kf5_leave_message_title))
                .setRightViewVisible(false).build();
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        adapter = new CommentListAdapter(this, comments);
        ((ListView) findViewById(R.id.kf5_listView)).setAdapter(adapter);
        // A missing id extra gives 0, and that id is still requested.
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        ChatApi.getInstance().getTicketComments(id, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // A reply that doesn't parse, or has no "comments", gives null, and the loop guard
                // then adds nothing.
                JSONArray array = JsonUtils.getJsonArray(JsonUtils.toJsonObject(result), "comments");
                List<Comment> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    JSONArray files = JsonUtils.getJsonArray(json, "attachments");
                    List<Attachment> attachments = new ArrayList<>();
                    for (int j = 0; files != null && j < files.length(); j++) {
                        JSONObject file = files.optJSONObject(j);
                        // Each attachment keeps its name and content_url; missing keys give empty
                        // strings through optString.
                        attachments.add(new Attachment(file.optString("name"), file.optString("content_url")));
                    }
                    list.add(new Comment(json.optString("content"), json.optLong("created_at"), json.optString("author_name"),
                            attachments, Status.SUCCESS));
                }
                // The list is built inside the callback and swapped in on the main thread, so the
                // adapter never sees a half-filled list.
                runOnUiThread(() -> {
                    comments.clear();
                    comments.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Marked read only after a successful load, so a failed request leaves the
                    // stored read state as it was.
                    markRead(id);
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> showToast(error));
            }
        });
    }

    /**
     * Opens the data source, then inserts a Message flagged read with the ticket id and the last
     * comment id from the intent, both as strings; ticket 42 opened with 7 stores "42" and "7".
     */
    private void markRead(int id) {
        TicketDataSource dataSource = new TicketDataSource(this);
        dataSource.open();
        Message message = new Message();
        message.setId(String.valueOf(id));
        // Takes the last comment id from the intent, the value the list row had when this ticket
        // was opened, not from the comments just loaded.
        message.setLastCommentId(String.valueOf(getIntent().getIntExtra(EXTRA_LAST_COMMENT_ID, 0)));
        message.setRead(true);
        dataSource.insertMessage(message);
    }
}
