/*
 * Runnable that builds and shows a toast, posted by ToastUtil onto the main thread.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context

internal class ToastRunnable constructor(private val context: Context?, private val message : String) :Runnable{
    override fun run() {
        ToastUtil.buildToast(context, message).show()
    }
}
