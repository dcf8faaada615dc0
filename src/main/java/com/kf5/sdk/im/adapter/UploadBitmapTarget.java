/*
 * Once Glide has decoded an uploaded image, records its pixel width and height on the Upload. It
 * then saves them to storage under the holder's message id, using the holder's context.
 */
package com.kf5.sdk.im.adapter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.Upload;

/**
 * 上传的图片
 */
class UploadBitmapTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

    final ImageMessageHolder holder;
    final Upload upload;

    UploadBitmapTarget(ImageMessageHolder holder, Upload upload) {
        this.holder = holder;
        this.upload = upload;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        int imageWidth = resource.getWidth();
        int imageHeight = resource.getHeight();
        upload.setWidth(imageWidth);
        upload.setHeight(imageHeight);

        // Only the size is persisted; this target does not display the bitmap itself.
        ChatDataManager.updateImageSize(holder.context, holder.message.getMessageId(), imageWidth, imageHeight);
    }
}
