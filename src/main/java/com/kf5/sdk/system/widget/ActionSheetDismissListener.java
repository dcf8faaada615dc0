/*
 * Closes the owning action sheet's dialog when a view is clicked, then reports that click to the
 * view-event tracker.
 */
package com.kf5.sdk.system.widget;

import android.view.View;

import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class ActionSheetDismissListener implements View.OnClickListener{
    final ActionSheetDialog dialog;

    ActionSheetDismissListener(ActionSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.mDialog.dismiss();
        ViewEventTracker.INSTANCE.reportViewClick(view);
    }
}
