/*
 * Click handler for one row of an action-sheet adapter. A click looks up the item at the stored
 * position in the adapter's items, hands it to the adapter's callback, dismisses through the
 * adapter, then reports the click.
 */
package com.kf5.sdk.system.widget;

import android.view.View;

import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class ActionSheetPositionClickListener  implements View.OnClickListener{
    final ActionSheetAdapter adapter;
    final int position;

    ActionSheetPositionClickListener(ActionSheetAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.callback.onMenuItemClick(adapter.items.get(position));
        adapter.dismiss();
        ViewEventTracker.INSTANCE.reportViewClick(view);
    }
}
