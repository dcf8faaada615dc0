package com.kf5.sdk.im.adapter;

import android.view.View;

/**
 * An image row; UploadBitmapTarget records the loaded image's size for its message.
 */
class ImageMessageHolder extends ArrowMessageHolder {
    ImageMessageHolder(ChatMessageAdapter adapter, View view) {
        super(adapter, view);
    }
}
