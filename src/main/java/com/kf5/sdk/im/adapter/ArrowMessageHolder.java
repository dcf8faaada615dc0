package com.kf5.sdk.im.adapter;

import android.graphics.Color;
import android.view.View;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.MessageType;
import com.kf5.sdk.system.widget.drawable.TriangleDrawable;

class ArrowMessageHolder extends BaseMessageHolder {

    private View arrowView;
    /** The send state, on the visitor's rows only. */
    ProgressHolder progressHolder;

    ArrowMessageHolder(ChatMessageAdapter adapter, View view) {
        super(adapter, view);
        arrowView = view.findViewById(R.id.kf5_im_arrow);
    }

    @Override
    protected void bindAvatar() {
        super.bindAvatar();

        // Both the arrow color and its direction follow isAgent, which bind() must set before this
        // runs.
        int selfColor = isAgent ? Color.WHITE : context.getResources().getColor(R.color.kf5_im_list_item_right_mask_color);

        // 客服消息与用户消息的箭头方向不同
        int triangleDirection = isAgent ? TriangleDrawable.LEFT : TriangleDrawable.RIGHT;
        arrowView.setBackgroundDrawable(new TriangleDrawable(triangleDirection, selfColor));

    }

    /** After bind(): the avatar and arrow, the row's content, then the send state. */
    void bindRow(MessageType type) {
        bindAvatar();
        bindContent();
        if (progressHolder != null) {
            progressHolder.updateStatus(message, type, position);
        }
    }

    /** The row's own part: its text, picture, ... */
    void bindContent() {
    }
}
