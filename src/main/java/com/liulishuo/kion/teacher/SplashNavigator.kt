/*
 * Delayed task that triggers SplashActivity's choice of the next screen.
 */
package com.liulishuo.kion.teacher

class SplashNavigator(private val activity: SplashActivity) : Runnable {

  override fun run() {
    SplashActivity.launchNextScreen(activity)
  }
}
