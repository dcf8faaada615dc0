/*
 * Receives the result of an attachment upload and continues the send. On success it reads the
 * uploaded file's url and token from the response, stores them on the message and in local
 * storage, then asks the controller to send the attachment message. An error body, an exception or
 * an upload error reports the single message as failed through the controller. When deleteFile is
 * set, the file is deleted on every path.
 */
package com.kf5.sdk.im.connection;

import com.chosen.imageviewer.tool.file.FileUtil;
import com.kf5.sdk.chat.data.ImDataHelper;
import com.kf5.sdk.im.presenter.upload.FileUploadUseCase;
import com.kf5.sdk.net.task.RequestTask;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.utils.LogUtils;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;

class UploadCallback implements RequestTask.ResultCallback<FileUploadUseCase.UploadResult> {
    final ConnectionControllerImpl controller;
    final boolean deleteFile;
    final File file;
    final IMMessage message;

    UploadCallback(ConnectionControllerImpl controller, boolean deleteFile, File file, IMMessage message) {
        this.controller = controller;
        this.deleteFile = deleteFile;
        this.file = file;
        this.message = message;
    }

    @Override
    public void onSuccess(FileUploadUseCase.UploadResult uploadResult) {
        try {
            // The uploaded file is a temporary copy when deleteFile is set
            if (this.deleteFile) {
                FileUtil.deleteFile(this.file);
            }
            LogUtils.debug("上传附件的返回值" + uploadResult.result);
            JSONObject root = JsonUtils.toJsonObject(uploadResult.result);
            // A null root ends the callback with no send and no failure report, though the file
            // may already be deleted.
            if (root != null) {
                if (root.has("data")) {
                    JSONObject jsonObject = JsonUtils.getJsonObject(root, "data");
                    String token = JsonUtils.getString(jsonObject, "token");
                    String url = JsonUtils.getString(jsonObject, "url");
                    // The url is set on the in-memory message and saved with the token under the
                    // message's timestamp before the send starts.
                    this.message.getUpload().setUrl(url);
                    ImDataHelper.updateUploadInfo(controller.getView().getContext(), url, token, this.message.getTimeStamp());
                    // The controller sends the attachment message with the token from the upload
                    // response, not the url.
                    this.controller.sendAttachmentMessage(this.message, token);
                } else {
                    // Without "data", the body is read as an error. Its "error" code and "message"
                    // go to the controller with the message wrapped in a one-item list.
                    int errorCode = JsonUtils.getInt(root, "error");
                    String errorMessage = JsonUtils.getString(root, "message");
                    this.controller.notifySendFailure(Collections.singletonList(this.message), true, errorCode, errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The file may already have been deleted at the top of the try. Deleting again here
            // still removes it when the exception came before that point.
            if (this.deleteFile) {
                FileUtil.deleteFile(this.file);
            }
            // The code is -1 because an exception carries no server error code.
            this.controller.notifySendFailure(Collections.singletonList(this.message), true, -1, e.getMessage());
        }
    }

    @Override
    public void onError(String errorMsg) {
        LogUtils.debug("上传失败" + errorMsg);
        if (this.deleteFile) {
            FileUtil.deleteFile(this.file);
        }
        // The code is -1 here as in the exception path, since an upload error gives only a message
        // string.
        this.controller.notifySendFailure(Collections.singletonList(this.message), true, -1, errorMsg);
    }
}
