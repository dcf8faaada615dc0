/*
 * Decides per file path whether it should go through image compression.
 */
package com.kf5.sdk.im.ui;

import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5Engine.compress.ImageCompressor;

/**
 * Only images are compressed; gifs are sent as they are.
 */
class CompressFilter implements ImageCompressor.CompressionPredicate {
    final BaseChatActivity activity;

    CompressFilter(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean apply(String path) {
        String suffix = ChatUtils.getPrefix(path);
        // True only when ChatUtils.isImage accepts the suffix and the suffix is not "gif" in any
        // letter case, so "GIF" is skipped too.
        return ChatUtils.isImage(suffix) && !"gif".equalsIgnoreCase(suffix);
    }
}
