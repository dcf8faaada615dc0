/*
 * Click handler for one action-sheet entry that remembers its position. A click passes that
 * position to the supplied callback, closes the sheet's dialog and reports the click to the
 * view-event tracker.
 */
package com.kf5.sdk.system.widget;

import android.view.View;

import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class ActionSheetItemClickListener implements View.OnClickListener {
    final ActionSheetDialog dialog;
    final ActionSheetDialog.OnSheetItemClickListener listener;
    final int position;

    ActionSheetItemClickListener(ActionSheetDialog dialog, ActionSheetDialog.OnSheetItemClickListener listener, int position) {
        this.dialog = dialog;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The callback runs first, while the dialog is still showing; the dismissal follows.
        listener.onSheetItemClick(position);
        dialog.mDialog.dismiss();
        ViewEventTracker.INSTANCE.reportViewClick(view);
    }
}
