/*
 * Fills a grid with one square thumbnail per attachment, keeping each cell's holder on its view
 * tag. getView sizes a new cell once. The holder then picks the image source: an http link or a
 * local file for image names, or a fixed document icon for any other file.
 */
package com.kf5.sdk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kf5.sdk.R;
import com.kf5.sdk.helpcenter.entity.Attachment;
import com.kf5.sdk.im.expression.utils.ImageBase;
import com.kf5.sdk.system.base.BaseListAdapter;
import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5.sdk.system.utils.ImageLoader;

import java.util.List;

/**
 * Description : 显示工单内容的附件适配器
 */

public class AttachmentListAdapter extends BaseListAdapter<Attachment> {


    public AttachmentListAdapter(Context context, List<Attachment> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AttachmentHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.kf5_grid_view_item, parent);
            holder = new AttachmentHolder();
            holder.thumbnail = (ImageView) findView(convertView, R.id.kf5_image_view);
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            // Each side is a third of the screen width less 32 pixels; for a 1080-pixel-wide
            // screen that is (1080 - 32) / 3 = 349, with integer division dropping any remainder.
            layoutParams.width = (ChatUtils.getScreenWidth(mContext) - 32) / 3;
            layoutParams.height = (ChatUtils.getScreenWidth(mContext) - 32) / 3;
            holder.thumbnail.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (AttachmentHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    private class AttachmentHolder {
        ImageView thumbnail;

        void bindData(Attachment bean) {
            if (ChatUtils.isImage(ChatUtils.getPrefix(bean.getName()))) {
                // A content URL starting with http, which includes https, is loaded as given;
                // anything else is treated as a local path and wrapped with the file scheme.
                if (bean.getContent_url().startsWith("http")) {
                    ImageLoader.getInstance(mContext).loadImage(bean.getContent_url(), thumbnail);
                } else {
                    ImageLoader.getInstance(mContext).loadImage(ImageBase.getImagePath(ImageBase.Scheme.FILE, mContext, bean.getContent_url()), thumbnail);
                }
            } else {
                // Non-image attachments all show the same document drawable, passed to the loader
                // as a drawable-scheme path built from its resource id.
                ImageLoader.getInstance(mContext).loadImage(ImageBase.getImagePath(ImageBase.Scheme.DRAWABLE, mContext, String.valueOf(R.drawable.kf5_document_img)), thumbnail);
            }
        }
    }
}
