package com.kf5.sdk.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.MessageType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the chat: agent and robot messages on the left, the visitor's on the right with their send
 * state, system notices in the middle.
 */
public class ChatMessageAdapter extends BaseAdapter {
    /** Agent avatar URLs by agent id, read once from the database. */
    final Map<Integer, String> avatarCache = new HashMap<>();
    private final Context context;
    private final List<IMMessage> messages;

    public ChatMessageAdapter(Context context, List<IMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
                convertView = LayoutInflater.from(context).inflate(R.layout.kf5_message_item_system, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.kf5_message_item_system_text)).setText(getItem(position).getMessage());
            return convertView;
        }
        TextMessageHolder holder;
        if (convertView == null) {
            int layout = type == MessageType.SEND_TEXT ? R.layout.kf5_message_item_right_text : R.layout.kf5_message_item_left_text;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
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
