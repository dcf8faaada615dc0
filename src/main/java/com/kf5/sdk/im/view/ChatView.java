package com.kf5.sdk.im.view;

import android.content.Context;

import com.kf5.sdk.net.listener.RequestListener;
import com.kf5.sdk.im.entity.Agent;
import com.kf5.sdk.im.entity.AgentFailureType;
import com.kf5.sdk.im.entity.IMMessage;

import java.util.List;

/**
 * View side of the chat screen. Because it extends RequestListener, implementers also receive its
 * request callbacks.
 */
public interface ChatView extends RequestListener {
    void showAgent(Agent agent);

    void showTitle(String title);

    void showNickname(String nickname);

    void showAvatar(String avatar);

    void appendMessages(List<IMMessage> messages);

    void showTypingHint(String hint);

    void showContent(String content);

    void clearInput();

    void showStatus(String status);

    void showAgentFailure(AgentFailureType type);

    void hideKeyboard();

    void showTime(String time);

    void showProgress(int progress);

    void showError(String s);

    void showWarning(String s);

    void showTip(String s);

    /**
     * Carries a numeric code alongside the message, unlike showError.
     */
    void showErrorCode(int code, String message);

    void showAgentName(String agentName);

    void showRating(int satisfactionType);

    void showQueueNumber(int waitingCount);

    void showNotice(String notice);

    void showHistoryMessages(List<IMMessage> messages);

    void showImageUrl(String firstImageUrl);

    void showEmptyState();

    void showHint(String s);

    /** The logged-in visitor's chat settings (robot, service time), as the server sends them. */
    void showUserInfo(String userInfo);

    /**
     * Lets callers reach Android resources through the view.
     */
    Context getContext();

    void scrollToBottom();
}
