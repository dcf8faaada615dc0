/*
 * Global RxJava error consumer that logs each error's message instead of rethrowing it.
 */
package com.liulishuo.kion.teacher

import com.liulishuo.kion.teacher.utils.TeacherLog
import io.reactivex.functions.Consumer

object RxErrorHandler : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    TeacherLog.error("BaseApplication: rx error, ${error.message}")
  }
}
