/*
 * Shows extra information fields as name and value rows, rebinding the two text views from a
 * holder kept on each row's tag.
 */
package com.kf5.sdk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.system.base.BaseListAdapter;
import com.kf5.sdk.ticket.entity.UserField;

import java.util.List;

/**
 * 描述：
 * <p>
 * <ul>
 * <li>附加信息的适配器</li>
 * </ul>
 * <p>
 */

public class UserFieldListAdapter extends BaseListAdapter<UserField> {


    public UserFieldListAdapter(Context context, List<UserField> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserFieldHolder holder;
        if (convertView == null) {
            // The holder is created before inflation, but both happen only for a new row; a
            // recycled row gets its holder back from the tag.
            holder = new UserFieldHolder();
            convertView = inflate(R.layout.kf5_user_field_item, parent);
            holder.mName = (TextView) findView(convertView, R.id.kf5_user_field_name);
            holder.mValue = (TextView) findView(convertView, R.id.kf5_user_field_value);
            convertView.setTag(holder);
        } else {
            holder = (UserFieldHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    /**
     * Every row reports disabled, so the list treats none as clickable or selectable and the rows
     * are display only.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class UserFieldHolder {
        TextView mName;
        TextView mValue;

        void bindData(UserField field) {
            mName.setText(field.getName());
            mValue.setText(field.getValue());
        }
    }
}
