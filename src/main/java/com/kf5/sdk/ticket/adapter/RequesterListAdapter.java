/*
 * Lists past tickets with their date, description, status label and an update mark. The
 * constructor opens the data source it is given, and each bind looks up a locally stored record
 * for the ticket. If the stored last comment id differs from the ticket's, the mark shows. A
 * ticket with no record gets one inserted, marked unread, and no mark is shown.
 */
package com.kf5.sdk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.feedback.data.TicketDataSource;
import com.kf5.sdk.system.base.BaseListAdapter;
import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5.sdk.ticket.entity.Message;
import com.kf5.sdk.ticket.entity.Requester;

import java.util.List;

/**
 * Description : 历史反馈消息列表的适配器
 */

public class RequesterListAdapter extends BaseListAdapter<Requester> {
    /**
     * Loaded once from a string array resource; status codes 0 to 4 index into it directly.
     */
    private String[] statusLabels;
    private TicketDataSource dataSource;

    public RequesterListAdapter(Context context, List<Requester> dataList, TicketDataSource dataSource) {
        super(context, dataList);
        this.dataSource = dataSource;
        // Opened once here because bindData queries, and may insert into, the data source for
        // every row it binds.
        this.dataSource.open();
        statusLabels = context.getResources().getStringArray(R.array.kf5_ticket_status);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RequesterHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.kf5_look_feed_back_listview_item, parent);
            holder = new RequesterHolder();
            holder.dateText = (TextView) findView(convertView, R.id.kf5_look_feed_back_listitem_date);
            holder.mTitle = (TextView) findView(convertView, R.id.kf5_look_feed_back_listitem_title);
            holder.statusText = (TextView) findView(convertView, R.id.kf5_look_feed_back_listitem_status);
            holder.updateIcon = (ImageView) findView(convertView, R.id.kf5_look_feed_back_listitem_update);
            convertView.setTag(holder);
        } else {
            holder = (RequesterHolder) convertView.getTag();
        }
        Requester bean = getItem(position);
        holder.bindData(bean);
        return convertView;
    }


    private class RequesterHolder {
        TextView dateText;
        TextView mTitle;
        TextView statusText;
        ImageView updateIcon;

        void bindData(Requester bean) {
            Message message = dataSource.queryMessage(String.valueOf(bean.getId()));
            if (message != null) {
                // Ids are compared as strings; for example, a stored "12" against a ticket whose
                // last comment id is 15 shows the mark, while equal values hide it.
                if (TextUtils.equals(message.getLastCommentId(), String.valueOf(bean.getLast_comment_id()))) {
                    updateIcon.setVisibility(View.INVISIBLE);
                } else {
                    updateIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // The first time a ticket is seen, its current last comment id becomes the
                // baseline, so the mark only appears after a later comment changes it.
                Message message1 = new Message();
                message1.setId(String.valueOf(bean.getId()));
                message1.setLastCommentId(String.valueOf(bean.getLast_comment_id()));
                message1.setRead(false);
                dataSource.insertMessage(message1);
                updateIcon.setVisibility(View.INVISIBLE);
            }
            dateText.setText(ChatUtils.formatTime(bean.getCreated_at()));
            mTitle.setText(bean.getDescription());
            // Codes 0 to 4 pick the matching label; any other code leaves the status text as the
            // recycled row last set it.
            switch (bean.getStatus()) {
                case 0:
                    statusText.setText(statusLabels[0]);
                    break;
                case 1:
                    statusText.setText(statusLabels[1]);
                    break;
                case 2:
                    statusText.setText(statusLabels[2]);
                    break;
                case 3:
                    statusText.setText(statusLabels[3]);
                    break;
                case 4:
                    statusText.setText(statusLabels[4]);
                    break;
                default:
                    break;
            }
        }
    }

}
