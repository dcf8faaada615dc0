/*
 * Shows centered short toasts from any thread, switching to the main looper when needed and
 * falling back to the application context.
 */
package com.liulishuo.kion.teacher.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.liulishuo.kion.teacher.BaseApplication

object ToastUtil {

    @SuppressLint("ShowToast")
    internal fun buildToast(context: Context? = null, text: String): Toast {
        // Text is set after creation, and a null context uses BaseApplication.application.
        val toast = Toast.makeText(context ?: BaseApplication.application, null, Toast.LENGTH_SHORT)
        toast.setText(text)
        toast.setGravity(Gravity.CENTER, 0, 0)
        return toast
    }

    fun showToast(text:String){
        showToastOnMainThread(text = text)
    }

    /**
     * 在主线程显示 [Toast]，非主线程调用时切换到主线程
     */
    fun showToastOnMainThread(context: Context? = null, text: String) {
        // A thread without a looper returns null here, which also differs from the main looper, so
        // the toast is posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(ToastRunnable(context,text))
        } else {
            buildToast(context, text).show()
        }
    }

    fun show(@StringRes stringRes: Int) {
        showToastOnMainThread(text = BaseApplication.application.getString(stringRes))
    }
}
