/*
 * Sends a product card's link URL as a chat message when the card's button is clicked inside
 * KF5ChatActivity. In any other context nothing is sent, but the click is still reported to
 * ViewEventTracker.
 */
package com.kf5.sdk.im.adapter;

import android.content.Context;
import android.view.View;

import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class ProductLinkClickListener implements View.OnClickListener {

    ProductLinkClickListener(ProductCardHolder holder, String linkUrl) {
        this.holder = holder;
        this.linkUrl = linkUrl;
    }

    final ProductCardHolder holder;
    final String linkUrl;

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        if (context instanceof KF5ChatActivity) {
            KF5ChatActivity chatActivity = (KF5ChatActivity) context;
            chatActivity.sendMessage(linkUrl);
        }
        ViewEventTracker.INSTANCE.reportViewClick(view);
    }
}
