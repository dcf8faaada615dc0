/*
 * Shared binding for chat rows. bind stores the position, the side and the message taken from the
 * adapter, and bindAvatar then draws the avatar and decides whether the row shows a time label.
 * bind must run first, since bindAvatar and updateDateLabel read those fields. Agent avatar URLs
 * are cached in the adapter's avatarCache, which every holder of that adapter shares.
 */
package com.kf5.sdk.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kf5.sdk.R;
import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.widget.CircleImageView;
import com.kf5.sdk.system.utils.ChatUtils;

/**
 * 聊天内容基础Holder
 */
class BaseMessageHolder {
    private TextView dateView;
    private CircleImageView avatarView;
    protected final ChatMessageAdapter adapter;
    protected final Context context;

    protected View itemView;
    protected IMMessage message;
    protected int position;
    protected boolean isAgent;


    BaseMessageHolder(ChatMessageAdapter adapter, View view) {
        this.adapter = adapter;
        this.context = view.getContext();
        this.itemView = view;
        this.dateView = view.findViewById(R.id.kf5_tvDate);
        this.avatarView = view.findViewById(R.id.kf5_message_head_img);
    }

    /**
     * Shows the time on the first row, or when this message was created more than 60 * 2 = 120
     * later than the row above. For example, created 1000 after 850 gives 150, so the label
     * appears; 1000 after 900 gives 100 and hides it.
     */
    private void updateDateLabel() {
        if (position == 0) {
            dateView.setText(ChatUtils.formatTime(message.getCreated()));
            dateView.setVisibility(View.VISIBLE);
        } else {
            IMMessage lastMessage = adapter.getItem(position - 1);
            if (lastMessage != null) {
                long diffSec = message.getCreated() - lastMessage.getCreated();
                if (diffSec > 60 * 2) {
                    dateView.setText(ChatUtils.formatTime(message.getCreated()));
                    dateView.setVisibility(View.VISIBLE);
                } else {
                    dateView.setVisibility(View.GONE);
                }
            } else {
                // With no row above, the gap cannot be measured, so the label stays hidden.
                dateView.setVisibility(View.GONE);
            }
        }
    }

    protected void bindAvatar() {
        if (isAgent) {
            int avatarUserId = message.getUserId();
            String avatarUrl = null;
            // A non-positive user id skips the lookup, leaving the URL null so the default agent
            // picture is loaded.
            if (avatarUserId > 0) {
                // containsKey is used rather than a null check, so a cached null photo is not
                // looked up again.
                if (adapter.avatarCache.containsKey(avatarUserId)) {
                    avatarUrl = adapter.avatarCache.get(avatarUserId);
                } else {
                    avatarUrl = ChatDataManager.getAgent(this.context, avatarUserId).getPhoto();
                    adapter.avatarCache.put(avatarUserId, avatarUrl);
                }
            }
            Glide.with(context)
                    .load(TextUtils.isEmpty(avatarUrl) ? Integer.valueOf(R.drawable.kf5_agent) : avatarUrl)
                    .into(avatarView);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.kf5_end_user)).into(avatarView);
        }
        updateDateLabel();
    }

    void bind(int position, boolean isAgent) {
        this.position = position;
        this.isAgent = isAgent;
        this.message = adapter.getItem(position);
    }
}
