/*
 * Wraps an error dialog in a Single<Boolean>. Subscription work runs on the Android main thread,
 * where dialogs must be built, and the answer is delivered on an io thread.
 */
package com.liulishuo.kion.teacher.net.error

import android.content.Context
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ErrorDialogHelper {
  @JvmStatic
  fun createErrorDialog(context: Context, message: String): Single<Boolean> {
    return Single.create(ErrorDialogSubscriber(context, message)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
  }
}
