package com.liulishuo.share.c;

/**
 * The interface holder for the share results
 */
public interface ShareCallback {
    /**
     * KIND_ONE to KIND_THREE are the integers 1 to 3; callbacks receive whatever requestCode was
     * registered.
     */
    int KIND_ONE = 1;
    int KIND_TWO = 2;
    int KIND_THREE = 3;

    /**
     * called when the share request success
     * @param requestCode the request code
     */
    void onSuccess(int requestCode);

    /**
     * called when the share request cancel by user
     * @param requestCode the request code
     */
    void onCancel(int requestCode);

    /**
     * called when the share caused exception
     * @param requestCode the request code
     * @param e the exception caused
     */
    void onError(int requestCode, Exception e);
 }
