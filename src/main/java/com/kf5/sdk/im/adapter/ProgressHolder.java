/*
 * Shows a message row's send state in its progress area. updateStatus picks the look for SENDING,
 * SUCCESS or FAILED. Only a failed row gets a click listener, which opens a MessageBox asking
 * whether to resend. Its resend button hands this listener to ResendDialogListener, which reads
 * the listener's context and failedMessage.
 */
package com.kf5.sdk.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.MessageType;
import com.kf5.sdk.im.entity.Status;
import com.kf5.sdk.system.widget.MessageBox;
import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class ProgressHolder {
    private RelativeLayout progressLayout;
    private final Context context;
    private final ChatMessageAdapter adapter;

    ProgressBar progressBar;

    ProgressHolder(ChatMessageAdapter adapter, View view) {
        this.adapter = adapter;
        progressLayout = (RelativeLayout) view.findViewById(R.id.kf5_progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.kf5_progressBar);
        this.context = view.getContext();
    }

    /**
     * Rows are reused, so each handled state sets the spinner visibility, the background and the
     * resend listener.
     */
    void updateStatus(IMMessage message, MessageType messageType, int position) {
        Status status = message.getStatus();
        // Any other status falls to default and leaves the spinner, background and listener as the
        // reused row last had them.
        switch (status) {
            case SENDING: {
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setBackgroundColor(Color.TRANSPARENT);
                // Clearing the listener stops a row that once failed from still offering a resend
                // after it is reused.
                progressLayout.setOnClickListener(null);
                break;
            }
            case SUCCESS: {
                progressBar.setVisibility(View.GONE);
                progressLayout.setBackgroundColor(Color.TRANSPARENT);
                progressLayout.setOnClickListener(null);
                break;
            }
            case FAILED: {
                progressBar.setVisibility(View.GONE);
                progressLayout.setBackgroundResource(R.drawable.kf5_message_send_failed_img_drawable);
                // The listener keeps the message object itself, so the resend acts on the message
                // that was shown when this state was bound.
                progressLayout.setOnClickListener(new FailedMessageClickListener(context, message));
                break;
            }
            default:
                //Ignore
        }
    }

    class FailedMessageClickListener implements View.OnClickListener {
        /**
         * These package-visible fields are read directly by ResendDialogListener.
         */
        Context context;
        IMMessage failedMessage;

        FailedMessageClickListener(Context context, IMMessage message) {
            this.context = context;
            this.failedMessage = message;
        }

        @Override
        public void onClick(View view) {
            // Cancel passes a null listener, so only the second button leads to a resend.
            new MessageBox(context)
                    .setMessage(context.getString(R.string.kf5_resend_message_hint))
                    .addFirstButton(context.getString(R.string.kf5_cancel), null)
                    .addSecondButton(context.getString(R.string.kf5_resend), new ResendDialogListener(this))
                    .show();
            ViewEventTracker.INSTANCE.reportViewClick(view);
        }
    }
}
