/*
 * Function-panel content inflated into this LinearLayout; each getter looks up the camera or album
 * text view on every call.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf5.sdk.R;

/**
 * The function panel's items: take a photo, choose from the album.
 */
public class AppsView extends LinearLayout {
    public AppsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.kf5_view_apps, this);
    }

    public TextView getTextViewCamera() {
        return findViewById(R.id.kf5_textview_choice_from_camera);
    }

    public TextView getTextViewAlbum() {
        return findViewById(R.id.kf5_textview_choice_from_image);
    }
}
