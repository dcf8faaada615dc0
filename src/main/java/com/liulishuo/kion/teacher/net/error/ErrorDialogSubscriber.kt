package com.liulishuo.kion.teacher.net.error

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.liulishuo.kion.teacher.R
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Shows the error message in a dialog that cannot be dismissed otherwise; "重试" emits true and
 * "取消" emits false.
 */
internal class ErrorDialogSubscriber(val context: Context, private val message: String) :
    SingleOnSubscribe<Boolean> {

    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        AlertDialog.Builder(context, R.style.AlertDialogStyleCommon)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton("重试", RetryClickListener(this, emitter))
            .setNegativeButton("取消", CancelClickListener(this, emitter))
            .show()
    }
}
