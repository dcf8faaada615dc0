package com.kf5.sdk.im.ui;

import com.kf5.sdk.chat.mvp.presenter.ChatPresenter;
import com.kf5.sdk.im.connection.ConnectionControllerImpl;
import com.kf5.sdk.im.view.ChatView;
import com.kf5.sdk.system.mvp.presenter.PresenterFactory;

/**
 * Creates the chat presenter from the view's context and a connection controller that wraps the
 * same view.
 */
class ChatPresenterFactory implements PresenterFactory<ChatPresenter> {
    final ChatView view;

    ChatPresenterFactory(ChatView view) {
        this.view = view;
    }

    @Override
    public ChatPresenter create() {
        return new ChatPresenter(view.getContext(), new ConnectionControllerImpl(view));
    }
}
