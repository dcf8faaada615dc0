/*
 * Shows a text field with a submit button in the title bar. onClick checks the text, sends it
 * through ChatApi's createTicket and handles the callback, using runOnUiThread before touching
 * views or closing the screen.
 */
package com.kf5.sdk.ticket.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kf5.sdk.R;
import com.kf5.sdk.core.callback.RequestCallback;
import com.kf5.sdk.im.api.ChatApi;
import com.kf5.sdk.system.base.BaseKf5Activity;
import com.kf5.sdk.system.entity.TitleBarProperty;

/**
 * The ticket screen (leave a message): the text is sent as a new ticket; the screen closes once the
 * server has it.
 */
public class FeedBackActivity extends BaseKf5Activity {
    private EditText contentView;

    @Override
    protected int getLayoutResId() {
        return R.layout.kf5_activity_feed_back;
    }

    @Override
    protected TitleBarProperty getTitleBarProperty() {
        return new TitleBarProperty.Builder().setTitleContent(getString(R.string.kf5_leave_message))
                .setRightViewVisible(true).setRightViewClick(true).setRightViewContent(getString(R.string.kf5_submit)).build();
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        contentView = findViewById(R.id.kf5_feed_back_content_et);
    }

    @Override
    public void onClick(View v) {
        String content = contentView.getText().toString();
        // Trims only for this check: whitespace-only text is refused, but accepted text is sent
        // untrimmed.
        if (TextUtils.isEmpty(content.trim())) {
            showToast(getString(R.string.kf5_content_not_null));
            return;
        }
        // Disables the tapped view while the request runs so a second tap can't send the ticket
        // again; failure re-enables it.
        v.setEnabled(false);
        ChatApi.getInstance().createTicket(content, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Runs the toast and finish on the main thread, whatever thread the callback comes
                // on; finish closes this screen after success.
                runOnUiThread(() -> {
                    showToast(getString(R.string.kf5_leave_message_ok));
                    finish();
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    v.setEnabled(true);
                    showToast(getString(R.string.kf5_leave_message_failed));
                });
            }
        });
    }
}
