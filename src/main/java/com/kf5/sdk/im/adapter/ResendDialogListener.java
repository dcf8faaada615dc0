/*
 * Handles the resend button of the failed-message dialog. It dismisses the dialog and then, inside
 * a BaseChatActivity, drops the failed message and sends its content again through the activity
 * method for its type. The message and context come from the FailedMessageClickListener that built
 * the dialog.
 */
package com.kf5.sdk.im.adapter;

import android.text.TextUtils;

import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.Upload;
import com.kf5.sdk.im.ui.BaseChatActivity;
import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5.sdk.system.widget.MessageBox;

import java.io.File;
import java.util.Collections;

/**
 * 重新发送消息点击事件
 */
class ResendDialogListener implements MessageBox.OnButtonClickListener {

    final ProgressHolder.FailedMessageClickListener clickListener;

    ResendDialogListener(ProgressHolder.FailedMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onButtonClick(MessageBox messageBox) {
        messageBox.dismiss();
        // If the context is not a BaseChatActivity, or the message is missing, the dialog closes
        // and nothing is resent.
        if (clickListener.context instanceof BaseChatActivity) {
            if (clickListener.failedMessage != null) {
                BaseChatActivity chatActivity = (BaseChatActivity) clickListener.context;
                String type = clickListener.failedMessage.getType();
                String message = clickListener.failedMessage.getMessage();
                // Each handled type first deletes the stored copy by its timestamp and removes the
                // row, so only the new send remains in the list and the store.
                switch (type) {
                    case "chat.msg"://text
                        ChatDataManager.deleteMessageByTimeStamp(clickListener.context, clickListener.failedMessage.getTimeStamp());
                        chatActivity.removeMessage(clickListener.failedMessage);
                        chatActivity.sendAgentText(message);
                        break;
                    case "chat.upload"://upload -- image/voice
                        // An upload is resent only as an image or as audio, according to its
                        // content type; other types, or a null upload, do nothing.
                        Upload upload = clickListener.failedMessage.getUpload();

                        if (upload != null) {
                            String contentType = upload.getType();

                            if (ChatUtils.isImage(contentType)) {

                                // The stored copy is deleted before the local path is checked.
                                // With no local file, the message leaves storage but stays in the
                                // list and is not resent.
                                ChatDataManager.deleteMessageByTimeStamp(clickListener.context, clickListener.failedMessage.getTimeStamp());

                                String localPath = upload.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {

                                    chatActivity.removeMessage(clickListener.failedMessage);
                                    chatActivity.sendImageMessages(Collections.singletonList(new File(localPath)));
                                }
                            } else if (ChatUtils.isAudio(contentType)) {
                                ChatDataManager.deleteMessageByTimeStamp(clickListener.context, clickListener.failedMessage.getTimeStamp());
                                String localPath = upload.getLocalPath();
                                // For voice, the message body is passed as the second argument,
                                // named mime here.
                                String mime = clickListener.failedMessage.getMessage();
                                if (!TextUtils.isEmpty(localPath)) {
                                    chatActivity.removeMessage(clickListener.failedMessage);
                                    chatActivity.sendVoiceMessage(localPath, mime);
                                }
                            }
                        }

                        break;
                    case "chat.ai_send":
                        ChatDataManager.deleteMessageByTimeStamp(clickListener.context, clickListener.failedMessage.getTimeStamp());
                        chatActivity.removeMessage(clickListener.failedMessage);
                        chatActivity.sendAiMessage(message);
                        break;
                    // Unknown types are left as they are.
                    default:
                        //Ignore
                        break;
                }
            }
        }
    }
}
