package com.kf5.sdk.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.MessageType;
import com.kf5.sdk.system.base.BaseListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the chat: agent and robot messages on the left, the visitor's on the right with their send
 * state, system notices in the middle.
 */
public class ChatMessageAdapter extends BaseListAdapter<IMMessage> {
    /** Agent avatar URLs by agent id, read once from the database. */
    final Map<Integer, String> avatarCache = new HashMap<>();

    public ChatMessageAdapter(Context context, List<IMMessage> messages) {
        super(context, messages);
    }

    @Override
    public int getViewTypeCount() {
        return MessageType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return MessageType.of(getItem(position)).ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageType type = MessageType.of(getItem(position));
        if (type == MessageType.SYSTEM) {
            if (convertView == null) {
                convertView = inflate(R.layout.kf5_message_item_system, parent);
            }
            ((TextView) convertView.findViewById(R.id.kf5_message_item_system_text)).setText(getItem(position).getMessage());
            return convertView;
        }
        TextMessageHolder holder;
        if (convertView == null) {
            int layout = type == MessageType.SEND_TEXT ? R.layout.kf5_message_item_right_text : R.layout.kf5_message_item_left_text;
            convertView = inflate(layout, parent);
            holder = new TextMessageHolder(this, convertView, type == MessageType.SEND_TEXT);
            convertView.setTag(holder);
        } else {
            holder = (TextMessageHolder) convertView.getTag();
        }
        holder.bind(position, type == MessageType.RECEIVED_TEXT);
        holder.bindText(type);
        return convertView;
    }
}
