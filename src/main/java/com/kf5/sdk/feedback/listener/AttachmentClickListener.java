/*
 * Turns a tap on an attachment list item into a view intent for that attachment's URL, then
 * reports the click to ViewEventTracker.
 */
package com.kf5.sdk.feedback.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.kf5.sdk.helpcenter.entity.Attachment;
import com.liulishuo.thanos.user.behavior.ViewEventTracker;

import java.util.List;

/**
 * Opens a tapped attachment with the app that views it.
 */
public class AttachmentClickListener implements AdapterView.OnItemClickListener {
    private final List<Attachment> attachments;
    private final Context context;

    public AttachmentClickListener(List<Attachment> attachments, Context context) {
        this.attachments = attachments;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the attachments list, so the list must match the adapter's order; if no
        // app handles the URI, startActivity throws ActivityNotFoundException and the report below
        // is skipped.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachments.get(position).getContent_url())));
        ViewEventTracker.INSTANCE.reportItemClick(parent, view, position, id);
    }
}
