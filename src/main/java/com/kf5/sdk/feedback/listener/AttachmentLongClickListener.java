/*
 * Copies the long-pressed attachment's URL with ChatUtils.copyText and confirms it with a toast.
 */
package com.kf5.sdk.feedback.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.kf5.sdk.R;
import com.kf5.sdk.helpcenter.entity.Attachment;
import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5.sdk.system.utils.ToastUtils;

import java.util.List;

/**
 * A long press copies the attachment's link.
 */
public class AttachmentLongClickListener implements AdapterView.OnItemLongClickListener {
    private final List<Attachment> attachments;
    private final Context context;

    public AttachmentLongClickListener(List<Attachment> attachments, Context context) {
        this.attachments = attachments;
        this.context = context;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position must index attachments in the adapter's order.
        ChatUtils.copyText(attachments.get(position).getContent_url(), context);
        ToastUtils.showToast(context, context.getString(R.string.kf5_copied));
        // Returning true consumes the long press, so the list does not also treat it as a tap.
        return true;
    }
}
