/*
 * onCreate stores the context, sets the subclass's layout and calls initWidgets. initWidgets reads
 * getTitleBarProperty once and wires the title bar from it. Each title bar view is optional: a
 * layout without it is simply skipped. The right-hand view forwards taps to onClick, which
 * subclasses override.
 */
package com.kf5.sdk.system.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kf5.sdk.R;
import com.kf5.sdk.system.entity.TitleBarProperty;

/**
 * Base of the KF5 screens: the layout, the title bar (back button, title, right-hand text button),
 * toasts and runtime permissions. A permission request's answer comes back through
 * onActivityResult with the request's code.
 */
public abstract class BaseKf5Activity extends AppCompatActivity implements View.OnClickListener {
    protected Context mContext;
    private TextView titleView;

    protected abstract int getLayoutResId();

    /**
     * Default title bar from the builder with no settings; subclasses override to set title and
     * right button.
     */
    protected TitleBarProperty getTitleBarProperty() {
        return new TitleBarProperty.Builder().build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutResId());
        // Runs after setContentView, so findViewById in initWidgets sees the subclass's layout.
        initWidgets();
    }

    protected void initWidgets() {
        TitleBarProperty property = getTitleBarProperty();
        titleView = findViewById(R.id.kf5_title_bar_title);
        View back = findViewById(R.id.kf5_return_img);
        if (back != null) {
            // The back view just closes this screen.
            back.setOnClickListener(v -> finish());
        }
        if (titleView != null) {
            titleView.setText(property.titleContent);
        }
        TextView rightView = findViewById(R.id.kf5_right_text_view);
        if (rightView != null) {
            rightView.setVisibility(property.rightViewVisible ? View.VISIBLE : View.GONE);
            rightView.setText(property.rightViewContent);
            // Without rightViewClick the view is shown but taps do nothing here.
            if (property.rightViewClick) {
                rightView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void setTitleContent(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops at the first permission not granted; with no arguments it returns true.
     */
    protected boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void applyPermissions(int requestCode, int flags, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not passed on: the result is always RESULT_CANCELED with null
        // data, so the receiver must call hasPermissions to learn the outcome.
        onActivityResult(requestCode, RESULT_CANCELED, null);
    }
}
