/*
 * Single-method contract for starting a login that reports back through a LoginListener.
 */
package com.liulishuo.share.model;

public interface LoginProvider {
    void login(LoginListener loginListener);
}
