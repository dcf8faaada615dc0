/*
 * Handles the retry button of an error dialog: it shows a short toast, then completes the waiting
 * Single with true so the caller repeats the request.
 */
package com.liulishuo.kion.teacher.net.error

import android.content.DialogInterface
import android.widget.Toast
import io.reactivex.SingleEmitter

internal class RetryClickListener(
  private val errorDialogSubscriber: ErrorDialogSubscriber,
  private val emitter: SingleEmitter<Boolean>
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    Toast.makeText(errorDialogSubscriber.context, "重新请求", Toast.LENGTH_SHORT).show()
    emitter.onSuccess(true)
  }
}
