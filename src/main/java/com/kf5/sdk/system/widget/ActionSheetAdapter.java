/*
 * Works as a long-click listener: each long press asks the callback for its items, builds one text
 * row per item and shows them in a focusable popup dropped down from the anchor. Each row gets an
 * ActionSheetPositionClickListener holding this adapter and the row's index; dismiss closes the
 * latest popup.
 */
package com.kf5.sdk.system.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Long-press menu of a view: a small popup above it with the callback's items.
 */
public class ActionSheetAdapter<T extends ActionSheetAdapter.ActionSheetItem> implements View.OnLongClickListener {
    public static class ActionSheetItem {
        private final String content;

        public ActionSheetItem(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    public interface MenuCallback<T> {
        void onMenuItemClick(T item);

        List<T> getMenuItems();
    }

    final MenuCallback<T> callback;
    List<T> items;
    private final View anchor;
    private PopupWindow popupWindow;

    public ActionSheetAdapter(View anchor, MenuCallback<T> callback) {
        this.anchor = anchor;
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View v) {
        // Fetched again on every long press, so the menu follows the callback's current list; an
        // empty list gives an empty popup.
        items = callback.getMenuItems();
        LinearLayout menu = new LinearLayout(v.getContext());
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(v.getContext());
            item.setText(items.get(i).getContent());
            item.setPadding(24, 16, 24, 16);
            // The index is the row's position, matching its place in items.
            item.setOnClickListener(new ActionSheetPositionClickListener(this, i));
            menu.addView(item);
        }
        popupWindow = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(anchor);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void dismiss() {
        // Does nothing before the first long press; afterwards it closes only the most recent
        // popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
