package com.liulishuo.russell.weibo

import android.app.Activity

interface SsoStrategy {

  fun createHandler(activity: Activity): WeiboSsoHandler

  /**
   * call once after finished sso operation
   */
  fun release(handler: WeiboSsoHandler) = Unit

  companion object {
    /**
     * Volatile so a strategy set on one thread is seen by handlers created on another.
     */
    @Volatile var strategy: SsoStrategy = default
  }
}
