package com.kf5.sdk.im.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.Upload;
import com.kf5.sdk.media.DisplayUtils;
import com.kf5.sdk.media.ImageLayoutHelper;

/**
 * An image row; UploadBitmapTarget records the loaded image's size for its message.
 */
class ImageMessageHolder extends ArrowMessageHolder {
    private final ImageView imageView;

    ImageMessageHolder(ChatMessageAdapter adapter, View view) {
        super(adapter, view);
        imageView = view.findViewById(R.id.kf5_message_item_chat_image);
    }

    /** The picture from its local file (the view sized to it), else its url. */
    @Override
    void bindContent() {
        Upload upload = message.getUpload();
        String path = upload.getSource();
        ImageLayoutHelper.fitImageToView(upload.getLocalPath(), imageView, DisplayUtils.getItemWidth(context), DisplayUtils.getAvatarWidth(context));
        Glide.with(context).load(path).into(imageView);
        if (upload.getWidth() == 0) {
            Glide.with(context).asBitmap().load(path).into(new UploadBitmapTarget(this, upload));
        }
    }
}
