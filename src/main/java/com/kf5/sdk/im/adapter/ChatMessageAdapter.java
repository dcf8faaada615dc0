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
    /** Video lengths by local path, read once with MediaPlayer rather than on every bind. */
    final Map<String, Integer> durationCache = new HashMap<>();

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
        boolean sent = IMMessage.ROLE_VISITOR.equals(getItem(position).getRole());
        ArrowMessageHolder holder;
        if (convertView == null) {
            holder = newHolder(type, parent, sent);
            holder.progressHolder = sent ? new ProgressHolder(this, holder.itemView) : null;
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ArrowMessageHolder) convertView.getTag();
        }
        holder.bind(position, !sent);
        holder.bindRow(type);
        return convertView;
    }

    /** A row of the type (an upload's by its content type), on the right when the visitor sent it. */
    private ArrowMessageHolder newHolder(MessageType type, ViewGroup parent, boolean sent) {
        switch (type) {
            case RECEIVED_IMAGE:
            case SEND_IMAGE:
                return new ImageMessageHolder(this, inflate(sent ? R.layout.kf5_message_item_right_image : R.layout.kf5_message_item_left_image, parent));
            case RECEIVED_VIDEO:
            case SEND_VIDEO:
                return new VideoMessageHolder(this, inflate(sent ? R.layout.kf5_message_item_right_video : R.layout.kf5_message_item_left_video, parent));
            case RECEIVED_VOICE:
            case SEND_VOICE:
                return new VoiceMessageHolder(this, inflate(sent ? R.layout.kf5_message_item_right_voice : R.layout.kf5_message_item_left_voice, parent));
            default:
                return new TextMessageHolder(this, inflate(sent ? R.layout.kf5_message_item_right_text : R.layout.kf5_message_item_left_text, parent));
        }
    }
}
