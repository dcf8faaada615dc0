/*
 * Adapts the uploader's string callback to the use case's callback, reading getCallback() only
 * when a result or an error arrives, not when execute runs.
 */
package com.kf5.sdk.im.presenter.upload;

import com.kf5.sdk.core.callback.RequestCallback;

class ResultForwarder implements RequestCallback {
    final FileUploadUseCase useCase;

    ResultForwarder(FileUploadUseCase useCase) {
        this.useCase = useCase;
    }

    @Override
    public void onSuccess(String data) {
        useCase.getCallback().onSuccess(
                new FileUploadUseCase.UploadResult(data)
        );
    }

    @Override
    public void onFailure(String error) {
        useCase.getCallback().onError(error);
    }
}
