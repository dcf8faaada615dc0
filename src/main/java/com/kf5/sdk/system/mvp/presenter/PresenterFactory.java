/*
 * Declares one method that makes a presenter of type P when asked.
 */
package com.kf5.sdk.system.mvp.presenter;

public interface PresenterFactory<P> {
    P create();
}
