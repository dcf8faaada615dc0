/*
 * Shows the user's tickets. initWidgets sets an adapter over the requesters list, and every
 * onResume fetches the tickets again through ChatApi's getTickets, turning the reply's "requests"
 * array into Requester objects that replace the list on the main thread. Tapping a row opens
 * FeedBackDetailsActivity with that ticket's ids, and the title bar's button opens
 * FeedBackActivity.
 */
package com.kf5.sdk.ticket.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.kf5.sdk.R;
import com.kf5.sdk.core.callback.RequestCallback;
import com.kf5.sdk.feedback.data.TicketDataSource;
import com.kf5.sdk.im.api.ChatApi;
import com.kf5.sdk.system.base.BaseKf5Activity;
import com.kf5.sdk.system.entity.TitleBarProperty;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.ticket.adapter.RequesterListAdapter;
import com.kf5.sdk.ticket.entity.Requester;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tickets (messages left), newest state from the server each time the screen shows; the
 * title bar's button leaves a new message, a ticket opens its comments.
 */
public class LookFeedBackActivity extends BaseKf5Activity {
    final List<Requester> requesters = new ArrayList<>();
    private RequesterListAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.kf5_layout_refresh_listview;
    }

    @Override
    protected TitleBarProperty getTitleBarProperty() {
        return new TitleBarProperty.Builder().setTitleContent(getString(R.string.kf5_leave_message_title))
                .setRightViewVisible(true).setRightViewClick(true).setRightViewContent(getString(R.string.kf5_leave_message)).build();
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        adapter = new RequesterListAdapter(this, requesters, new TicketDataSource(this));
        ListView listView = findViewById(R.id.kf5_listView);
        listView.setAdapter(adapter);
        // Reads the tapped row from the adapter and passes both ids as int extras, which the
        // details screen reads back with getIntExtra.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, FeedBackDetailsActivity.class)
                .putExtra(FeedBackDetailsActivity.EXTRA_ID, adapter.getItem(position).getId())
                .putExtra(FeedBackDetailsActivity.EXTRA_LAST_COMMENT_ID, adapter.getItem(position).getLast_comment_id())));
    }

    @Override
    protected void onResume() {
        // Fetching in onResume reloads the list on every return, for example after leaving a new
        // message or reading a ticket's comments.
        super.onResume();
        ChatApi.getInstance().getTickets(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // A reply that doesn't parse, or has no "requests", gives null, and the loop then
                // adds nothing, so the list is emptied.
                JSONArray array = JsonUtils.getJsonArray(JsonUtils.toJsonObject(result), "requests");
                List<Requester> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    // Missing keys become 0 or an empty string through the opt methods.
                    list.add(new Requester(json.optInt("id"), json.optInt("last_comment_id"), json.optLong("created_at"),
                            json.optString("description"), json.optInt("status")));
                }
                runOnUiThread(() -> {
                    // Clearing and refilling keeps the list object the adapter holds.
                    requesters.clear();
                    requesters.addAll(list);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(String error) {
                // Shows the error text as given; the list keeps its earlier rows.
                runOnUiThread(() -> showToast(error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opens the new-message screen for any view whose click comes here; this list reloads when
        // it resumes afterwards.
        startActivity(new Intent(this, FeedBackActivity.class));
    }
}
