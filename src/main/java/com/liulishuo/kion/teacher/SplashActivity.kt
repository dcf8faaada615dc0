/*
 * Entry screen that waits two seconds and then opens login or home depending on the stored
 * session. The delay runs through SplashNavigator, which reaches the private navigateToEntry via
 * launchNextScreen. onDestroy removes the pending callback, so no navigation happens after the
 * activity is gone.
 */
package com.liulishuo.kion.teacher

import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.liulishuo.kion.teacher.module.home.HomeActivity
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import me.jessyan.autosize.internal.CancelAdapt
import unnamed.UserSession

class SplashActivity : AppCompatActivity(), CancelAdapt {

  companion object {
    fun launchNextScreen(activity: SplashActivity) {
      activity.navigateToEntry()
    }
  }

  private var splashHandler: Handler? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
        /**
         * 如果不是任务栈的根 Activity，说明无需重复启动，直接结束
         */
    if (!isTaskRoot) {
      // A splash that is not the task root was started on top of an existing task and closes
      // immediately.
      finish()
      return
    }
    // The no-argument Handler binds to the looper of this thread, the main thread.
    val handler = Handler()
    splashHandler = handler
    handler.postDelayed(SplashNavigator(this), 2000L)
    // The layout is set only below API 23; from API 23 on, no content view is set here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      setContentView(R.layout.activity_splash)
    }
  }

  override fun onDestroy() {
    splashHandler?.removeCallbacksAndMessages(null)
    splashHandler = null
    super.onDestroy()
  }

  /**
   * 根据用户登陆情况跳转到相应页面
   */
  private fun navigateToEntry() {
    if (UserSession.hasUser()) {
      // An expired token clears the session before login opens, so the login screen starts without
      // a stale user.
      if (UserSession.isTokenExpired()) {
        UserSession.logout(this)
        LoginActivity.startLogin(this)
        this.finish()
      } else {
        HomeActivity.start(this)
        finish()
      }
    } else {
      LoginActivity.startLogin(this)
      finish()
    }
  }
}
