/*
 * Binds a product card row from a JSON message body: picture, name, price, and a send button
 * labelled with the link title whose click goes to ProductLinkClickListener. It also shows or
 * hides the row's time label by comparing against the previous message, which the caller passes
 * in. The holder stores itself as the card view's tag.
 */
package com.kf5.sdk.im.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.system.utils.ChatUtils;

import org.json.JSONObject;

class ProductCardHolder {
    private ImageView productImage;
    private TextView productName;
    private TextView productPrice;
    private Button sendButton;
    private TextView dateView;

    private Context context;

    ProductCardHolder(View cardView) {
        this.context = cardView.getContext();
        this.productImage = cardView.findViewById(R.id.kf5_message_item_product_img);
        this.productName = cardView.findViewById(R.id.kf5_message_item_product_product_name);
        this.productPrice = cardView.findViewById(R.id.kf5_message_item_product_product_money);
        this.sendButton = cardView.findViewById(R.id.kf5_message_item_product_btn_send_info);
        this.dateView = cardView.findViewById(R.id.kf5_tvDate);
        cardView.setTag(this);
    }

    /**
     * If the body is not JSON or lacks any of the five keys, getString throws and binding stops at
     * that point. The exception is printed, and views not yet set keep their previous contents.
     */
    public void bind(IMMessage imMessage, int position, IMMessage preMessage) {
        try {
            String message = imMessage.getMessage();
            JSONObject jsonObject = new JSONObject(message);
            String imgUrl = jsonObject.getString("img_url");
            String title = jsonObject.getString("title");
            String price = jsonObject.getString("price");
            String linkTitle = jsonObject.getString("link_title");
            final String linkUrl = jsonObject.getString("link_url");
            Glide.with(context).asBitmap().load(imgUrl).into(productImage);
            productName.setText(title);
            productPrice.setText(price);
            sendButton.setText(linkTitle);
            sendButton.setOnClickListener(new ProductLinkClickListener(this, linkUrl));
            if (position == 0) {
                // On the first row, a creation time below 1 is shown as the current time in
                // seconds (currentTimeMillis / 1000).
                if (imMessage.getCreated() < 1L) {
                    dateView.setText(ChatUtils.formatTime(System.currentTimeMillis() / 1000));
                } else {
                    dateView.setText(ChatUtils.formatTime(imMessage.getCreated()));
                }
                dateView.setVisibility(View.VISIBLE);
                dateView.setBackgroundResource(R.drawable.kf5_message_item_with_date_bg);
            } else if (preMessage != null) {
                // The label appears when the gap exceeds 120: created 500 after 300 gives 200, so
                // it is shown; 500 after 450 gives 50, so it is hidden.
                long diffSec = imMessage.getCreated() - preMessage.getCreated();
                if (diffSec > 60 * 2) {
                    dateView.setText(ChatUtils.formatTime(imMessage.getCreated()));
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setBackgroundResource(R.drawable.kf5_message_item_with_date_bg);
                } else {
                    dateView.setVisibility(View.GONE);
                }
            } else {
                dateView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
