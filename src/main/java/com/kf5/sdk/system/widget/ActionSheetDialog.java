/*
 * Builds a vertical list of text rows inside a dialog with the kf5messagebox_style theme. Each
 * added row gets an ActionSheetItemClickListener holding this sheet, the caller's listener and the
 * row's index; show appends a cancel row wired to ActionSheetDismissListener and opens the dialog.
 */
package com.kf5.sdk.system.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf5.sdk.R;

/**
 * A bottom sheet of choices with a cancel row.
 */
public class ActionSheetDialog {
    public interface OnSheetItemClickListener {
        void onSheetItemClick(int position);
    }

    final Dialog mDialog;
    private final LinearLayout sheet;

    public ActionSheetDialog(Context context) {
        mDialog = new Dialog(context, R.style.kf5messagebox_style);
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        mDialog.setContentView(sheet);
    }

    public ActionSheetDialog addSheetItem(String text, OnSheetItemClickListener listener) {
        TextView item = row(text);
        // The index is the child count before adding, so rows are numbered 0, 1, 2 in the order
        // they were added.
        item.setOnClickListener(new ActionSheetItemClickListener(this, listener, sheet.getChildCount()));
        sheet.addView(item);
        return this;
    }

    private TextView row(String text) {
        TextView row = new TextView(sheet.getContext());
        row.setText(text);
        row.setPadding(32, 24, 32, 24);
        return row;
    }

    /**
     * Each call appends another cancel row, so call show once per sheet; rows added after show
     * land below the cancel row.
     */
    public void show() {
        TextView cancel = row(sheet.getContext().getString(R.string.kf5_cancel));
        cancel.setOnClickListener(new ActionSheetDismissListener(this));
        sheet.addView(cancel);
        mDialog.show();
    }
}
