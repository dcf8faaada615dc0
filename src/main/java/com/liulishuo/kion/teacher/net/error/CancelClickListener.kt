/*
 * Handles the cancel button of an error dialog: it shows a short toast, then completes the waiting
 * Single with false so the caller skips the retry.
 */
package com.liulishuo.kion.teacher.net.error

import android.content.DialogInterface
import android.widget.Toast
import io.reactivex.SingleEmitter

internal class CancelClickListener(
  private val errorDialogSubscriber: ErrorDialogSubscriber,
  private val emitter: SingleEmitter<Boolean>
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    Toast.makeText(errorDialogSubscriber.context, "用户点击了取消", Toast.LENGTH_SHORT).show()
    emitter.onSuccess(false)
  }
}
