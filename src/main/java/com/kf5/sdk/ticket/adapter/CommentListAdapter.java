/*
 * Shows ticket comments, each with its text, formatted time, author, an attachment grid and a
 * send-status indicator. getView builds a holder once per new row, and bindData refreshes every
 * part on each call because rows are recycled. A long press on the text opens an action sheet
 * whose only entry is copy, handled by CopyMenuCallback. The attachment grid gets its own adapter
 * plus click and long-click listeners built from the same attachment list.
 */
package com.kf5.sdk.ticket.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.feedback.listener.AttachmentClickListener;
import com.kf5.sdk.feedback.listener.AttachmentLongClickListener;
import com.kf5.sdk.system.base.BaseListAdapter;
import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5.sdk.system.utils.Kf5CustomTextView;
import com.kf5.sdk.system.utils.ToastUtils;
import com.kf5.sdk.system.widget.ActionSheetAdapter;
import com.kf5.sdk.system.widget.NoScrollGridView;
import com.kf5.sdk.ticket.entity.Comment;

import java.util.Collections;
import java.util.List;

/**
 * Description : 工单评论的适配器
 */

public class CommentListAdapter extends BaseListAdapter<Comment> {

    public CommentListAdapter(Context context, List<Comment> datas) {
        super(context, datas);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.kf5_feed_back_detail_item, parent);
            holder = new CommentHolder();
            holder.tvContent = (TextView) findView(convertView, R.id.kf5_feed_back_detail_content);
            holder.dateText = (TextView) findView(convertView, R.id.kf5_feed_back_detail_date);
            holder.authorText = (TextView) findView(convertView, R.id.kf5_feed_back_detail_name);
            holder.attachmentGrid = (NoScrollGridView) findView(convertView, R.id.kf5_feed_back_detai_grid_view);
            holder.progressBar = (ProgressBar) findView(convertView, R.id.kf5_progressBar);
            holder.failedIcon = (ImageView) findView(convertView, R.id.kf5_feed_back_detail_failed_image);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        holder.bindData(mContext, getItem(position));
        return convertView;
    }

    private class CommentHolder {
        TextView dateText;
        TextView authorText;
        TextView tvContent;
        NoScrollGridView attachmentGrid;
        ProgressBar progressBar;
        ImageView failedIcon;

        void bindData(Context context, Comment bean) {
            // 设置内容
            Kf5CustomTextView.applyText(context, tvContent, bean.getContent(), 3); //设置文本
            // A new long-click listener replaces the previous one on each bind, and the callback
            // reads the view's text only when the item is chosen, so it copies whatever the row
            // shows at that moment.
            tvContent.setOnLongClickListener(new ActionSheetAdapter<>(tvContent, new CopyMenuCallback(tvContent)));
            dateText.setText(ChatUtils.formatTime(bean.getCreatedAt()));
            authorText.setText(bean.getAuthorName());
            // The grid is hidden when the attachment list is null or empty. Otherwise a fresh
            // adapter and listeners are attached, since a recycled row may still hold the previous
            // comment's attachments.
            if (bean.getAttachmentList() != null && bean.getAttachmentList().size() > 0) {
                AttachmentListAdapter attachmentAdapter = new AttachmentListAdapter(context, bean.getAttachmentList());
                attachmentGrid.setVisibility(View.VISIBLE);
                attachmentGrid.setAdapter(attachmentAdapter);
                attachmentGrid.setOnItemClickListener(new AttachmentClickListener(bean.getAttachmentList(), context));
                attachmentGrid.setOnItemLongClickListener(new AttachmentLongClickListener(bean.getAttachmentList(), context));
            } else {
                attachmentGrid.setVisibility(View.GONE);
            }

            // 适配发送状态
            switch (bean.getMessageStatus()) {
                // Each listed status leaves exactly one or none of the progress bar and failure
                // icon visible; a status not listed here leaves both as the recycled row last had
                // them.
                case SUCCESS:
                    progressBar.setVisibility(View.INVISIBLE);
                    failedIcon.setVisibility(View.INVISIBLE);
                    break;
                case SENDING:
                    progressBar.setVisibility(View.VISIBLE);
                    failedIcon.setVisibility(View.INVISIBLE);
                    break;
                case FAILED:
                    progressBar.setVisibility(View.INVISIBLE);
                    failedIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Backs the long-press action sheet on a comment's text: it offers a single copy item and
     * copies the view's current text when that item is chosen.
     */
    private class CopyMenuCallback implements ActionSheetAdapter.MenuCallback<ActionSheetAdapter.ActionSheetItem> {
        private final TextView textView;

        CopyMenuCallback(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onMenuItemClick(ActionSheetAdapter.ActionSheetItem item) {
            String content = item.getContent();
            // The chosen item is matched by its label against the copy string, and empty text is
            // skipped, so nothing is copied and no toast appears.
            if (TextUtils.equals(mContext.getString(R.string.kf5_copy), content) && !TextUtils.isEmpty(textView.getText())) {
                ChatUtils.copyText(textView.getText().toString(), mContext);
                ToastUtils.showToast(mContext, mContext.getString(R.string.kf5_copied));
            }
        }

        @Override
        public List<ActionSheetAdapter.ActionSheetItem> getMenuItems() {
            // The reset runs each time the menu is built; views with any other movement method, or
            // none, skip it.
            if (textView.getMovementMethod() != null && textView.getMovementMethod() instanceof Kf5CustomTextView.CustomMovementMethod) {
                ((Kf5CustomTextView.CustomMovementMethod) textView.getMovementMethod()).reset(SpannableString.valueOf(textView.getText()));
            }
            return Collections.singletonList(new ActionSheetAdapter.ActionSheetItem(mContext.getString(R.string.kf5_copy)));
        }
    }
}
