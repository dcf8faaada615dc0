package com.liulishuo.share.exception;

/**
 * WeChat could not be woken up to take a share request.
 */
public class WakeupWeChatException extends Exception {
    public WakeupWeChatException(String message) {
        super(message);
    }

    public WakeupWeChatException(Throwable cause) {
        super(cause);
    }
}
