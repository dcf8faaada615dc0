/*
 * Binds a video row: the thumbnail is sized and loaded from the message text taken as an image
 * path, and the length comes from the adapter's shared durationCache, filled on the first bind of
 * each local video path.
 */
package com.kf5.sdk.im.adapter;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kf5.sdk.R;
import com.kf5.sdk.media.DisplayUtils;
import com.kf5.sdk.media.ImageLayoutHelper;
import com.kf5.sdk.media.VideoUtils;

/**
 * A video row: its thumbnail, which is the message's image path (without one the layout's
 * placeholder shows), and its length.
 */
class VideoMessageHolder extends ArrowMessageHolder {
    private final ImageView thumbnailView;
    private final TextView durationView;

    VideoMessageHolder(ChatMessageAdapter adapter, View view) {
        super(adapter, view);
        thumbnailView = view.findViewById(R.id.kf5_message_item_chat_image);
        durationView = view.findViewById(R.id.kf5_message_item_video_duration);
    }

    @Override
    void bindContent() {
        String imagePath = message.getMessage();
        ImageLayoutHelper.fitImageToView(imagePath, thumbnailView, DisplayUtils.getItemWidth(context), DisplayUtils.getAvatarWidth(context));
        Glide.with(context).load(imagePath).into(thumbnailView);
        String videoPath = message.getUpload().getLocalPath();
        // The cache lives in the adapter, so rows recycled for the same video reuse the first
        // reading.
        Integer duration = adapter.durationCache.get(videoPath);
        if (duration == null) {
            duration = VideoUtils.getDuration(context, videoPath);
            adapter.durationCache.put(videoPath, duration);
        }
        // The duration in milliseconds is cut to whole seconds; 75500 becomes 75 and shows as
        // "01:15".
        durationView.setText(DateUtils.formatElapsedTime(duration / 1000));
    }
}
