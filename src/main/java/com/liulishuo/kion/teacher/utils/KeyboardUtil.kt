/*
 * Shows or hides the soft keyboard through InputMethodManager for a given view or for an
 * activity's focused view. The show paths toggle the keyboard and act only when the view has a
 * window token. Hiding uses hideSoftInputFromWindow and returns its result.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
  private val logTag: String = "KeyBoardUtil"

  /**
   * Does nothing for a null view or for one without a window token, because toggling the keyboard
   * needs an attached window.
   */
  private fun toggleSoftInput(focus: View?, showFlag: Int) {
    if (focus == null) return
    val imm = focus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (focus.windowToken != null) {
      imm.toggleSoftInput(0, showFlag)
    }
  }

  /**
   * 设置输入法显示，view有绑定窗口才能成功
   *
   * @param view 视图焦点
   */
  fun showKeyboard(view: View) {
    toggleSoftInput(view, InputMethodManager.SHOW_FORCED)
  }

  /**
   * 设置输入法隐藏
   *
   * @param view 视图焦点
   */
  fun hideKeyboard(view: View): Boolean {
    // Any exception from the service lookup or from the hide call is printed and logged, and the
    // method returns false.
    val imm_result = try {
      val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    } catch (error: Exception) {
      error.printStackTrace()
      TeacherLog.error("${logTag}hide VKB exception %s")
      false
    }
    TeacherLog.debug("${logTag}hide VKB result %B")
    return imm_result
  }

  /**
   * 强制设置输入法显示
   *
   * @param view 视图焦点
   */
  fun forceShowKeyboard(view: View) {
    toggleSoftInput(view, InputMethodManager.SHOW_FORCED)
  }

  /**
   * 设置当前聚焦view的输入法显示
   */
  fun showCurrentFocusKeyboard(ac: Activity) {
    // Reads the activity's current focus, so nothing happens when no view holds focus or the
    // focused view is detached.
    val imm = ac.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val currentFocus = ac.currentFocus
    if (currentFocus != null && currentFocus.windowToken != null) {
      imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
    }
  }
}
