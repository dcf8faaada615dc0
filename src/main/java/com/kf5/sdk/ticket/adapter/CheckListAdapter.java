/*
 * Lists check items as rows of text with a mark that shows only on selected items. Each new row
 * keeps its text and image views in a holder on the view tag. Recycled rows skip the lookups and
 * are rebound in getView.
 */
package com.kf5.sdk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.system.base.BaseListAdapter;
import com.kf5.sdk.ticket.entity.CheckItem;

import java.util.List;

public class CheckListAdapter extends BaseListAdapter<CheckItem> {


    public CheckListAdapter(Context context, List<CheckItem> dataList) {
        super(context, dataList);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckItemHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.kf5_check_list_item, parent);
            holder = new CheckItemHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.kf5_check_item_tv);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.kf5_check_item_img);
            convertView.setTag(holder);

        } else {
            holder = (CheckItemHolder) convertView.getTag();
        }
        // Text and mark are set on every call, since a recycled row still shows the previous
        // item's values.
        CheckItem item = getItem(position);
        holder.contentView.setText(item.getContent());
        if (item.isSelected()) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the text does not shift
            // between selected and unselected rows.
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class CheckItemHolder {
        TextView contentView;
        ImageView checkImage;
    }
}
