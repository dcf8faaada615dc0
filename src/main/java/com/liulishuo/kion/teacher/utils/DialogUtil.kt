/*
 * Builds and shows the app's common dialogs. The commit path runs showConfirmDialog into
 * showCommitDialog into buildCommitDialog. That fills a custom bottom-anchored layout and
 * dismisses itself before calling the DialogActionListener. The alert path builds an AlertDialog
 * whose button listeners are wrapped in DetachableClickListener. For a FragmentActivity context,
 * they are registered on its lifecycle so they drop their callback on ON_DESTROY. showTipsDialog
 * shows a centered single-button dialog.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.liulishuo.brick.util.DensityHelper
import com.liulishuo.kion.teacher.R
import me.jessyan.autosize.utils.ScreenUtils

object DialogUtil {
    /**
     * Callback for the two buttons; each method receives the dialog that was clicked.
     */
    interface DialogActionListener {
        fun onConfirm(dialog: DialogInterface)
        fun onCancel(dialog: DialogInterface)
    }

    /**
     * 显示提交类型的弹框
     *
     * @param context 当前上下文
     * @param title 文本
     * @param positiveText 确认
     * @param dismissible 是否显示取消按钮并允许取消
     * @param callBackListener 按钮点击回调
     */
    fun showConfirmDialog(
        context: Context,
        title: String? = "",
        positiveText: String? = "确认",
        callBackListener: DialogActionListener,
        dismissible: Boolean = true
    ): Dialog {
        // Empty tips hides the tip line, and the negative text is fixed; cancelable keeps its
        // default of true, but dismissible false still locks the dialog inside buildCommitDialog.
        return showCommitDialog(
            context,
            title,
            "",
            positiveText,
            "取消",
            callBackListener,
            dismissible
        )
    }

    fun showCommitDialog(
        context: Context, title: String? = "", tips: String? = "",
        positiveText: String? = "确认", negativeText: String? = "取消",
        callBackListener: DialogActionListener,
        dismissible: Boolean = true,
        cancelable: Boolean = true
    ): Dialog {
        // Same dialog as buildCommitDialog, shown before it is returned.
        return buildCommitDialog(
            context,
            title,
            tips,
            positiveText,
            negativeText,
            callBackListener,
            dismissible,
            cancelable
        ).apply { show() }
    }

    fun buildCommitDialog(
        context: Context, title: String? = "", tips: String? = "",
        positiveText: String? = "确认",
        negativeText: String? = "取消",
        callBackListener: DialogActionListener,
        dismissible: Boolean = true,
        cancelable: Boolean = true
    ): Dialog {
        // Returns the dialog unshown; callers decide when to show it.
        val dialog = Dialog(context, R.style.DialogStyleCommon)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_common_commit)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setCancelable(cancelable)
        // Anchors the window at the bottom, full width and content height; copyFrom keeps the
        // window's other attributes so only these fields change.
        dialog.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            WindowManager.LayoutParams().run {
                copyFrom(window.attributes)
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = this
            }
            window.setWindowAnimations(R.style.DialogAnimationBottomEnter)
        }
        //标题
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvTips = dialog.findViewById<TextView>(R.id.tvTips)
        //确认
        val stvPositive = dialog.findViewById<TextView>(R.id.stvPositive)
        //取消
        val stvNegative = dialog.findViewById<TextView>(R.id.stvNegative)
        tvTitle.text = title
        tvTips.text = tips
        stvPositive.text = positiveText
        stvNegative.text = negativeText

        // GONE rather than INVISIBLE, so a null or empty tip or title takes no space in the
        // layout.
        if (tips.isNullOrEmpty()) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.visibility = View.VISIBLE
        }

        if (title.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
        }

        // dismissible false overrides cancelable: with cancelable true and dismissible false the
        // negative button is hidden, and neither back nor an outside touch closes the dialog.
        if (!dismissible) {
            stvNegative.visibility = View.GONE
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }

        // Each button dismisses first and then calls back, so the callback runs with the dialog
        // already closed.
        stvNegative.setOnClickListener { view ->
            dialog.dismiss()
            callBackListener.onCancel(dialog)
        }
        stvPositive.setOnClickListener { view ->
            dialog.dismiss()
            callBackListener.onConfirm(dialog)
        }
        return dialog
    }

    /**
     * Login-kick prompt with no title that is not cancelable and is shown at once, with a positive
     * and a negative button.
     */
    fun showLoginKickDialog(
        context: Context, callBackListener: DialogActionListener
    ): AlertDialog {
        val tips = context.getString(R.string.login_kick_msg)
        // Null makes buildAlertDialog skip setTitle.
        val title = null
        return buildAlertDialog(
            context,
            title,
            tips,
            context.getString(R.string.common_ensure),
            "取消",
            false,
            true,
            callBackListener
        )
    }

    /**
     * 显示 alert 类型的提示框
     */
    fun showAlertDialog(
        context: Context,
        title: String? = null,
        message: String? = null,
        callBackListener: DialogActionListener? = null
    ): AlertDialog {
        // Default alert: cancelable, shown immediately, callback optional.
        return buildAlertDialog(context, title, message, "确定", "取消", true, true, callBackListener)
    }

    /**
     * 创建 alert 类型的提示框, autoShow 不为 false 时直接显示
     */
    fun buildAlertDialog(
        context: Context,
        title: String? = null,
        message: String? = null,
        positiveText: String? = "确定",
        negativeText: String? = "取消",
        cancelable: Boolean? = true,
        autoShow: Boolean? = true,
        callBackListener: DialogActionListener? = null
    ): AlertDialog {
        // Each part is set only when non-empty, so for example an empty negativeText produces an
        // alert with no negative button.
        val builder = AlertDialog.Builder(context, R.style.AlertDialogStyleCommon)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            builder.setMessage(message)
        }
        if (!positiveText.isNullOrEmpty()) {
            // The button listener is wrapped so the wrapper can drop its reference to it when the
            // activity is destroyed.
            val listener = DetachableClickListener.create(
                DialogPositiveButtonListener(
                    title,
                    message,
                    positiveText,
                    callBackListener,
                    context,
                    negativeText,
                    cancelable
                )
            )
            builder.setPositiveButton(positiveText, listener)

            // 页面销毁时解除对回调的引用
            if (context is FragmentActivity) {
                context.lifecycle.addObserver(listener)
            }
        }
        if (!negativeText.isNullOrEmpty()) {
            val listener = DetachableClickListener.create(
                DialogNegativeButtonListener(
                    title,
                    message,
                    positiveText,
                    callBackListener,
                    context,
                    negativeText,
                    cancelable
                )
            )
            builder.setNegativeButton(negativeText, listener)

            if (context is FragmentActivity) {
                context.lifecycle.addObserver(listener)
            }
        }
        // A null cancelable is treated as false, unlike the parameter's default of true.
        builder.setCancelable(cancelable ?: false)
        val alertDialog = builder.create()

        // Only an explicit false suppresses showing; null shows the dialog like true.
        if (autoShow != false) {
            alertDialog.show()
        }
        return alertDialog
    }

    /**
     * Click listener that forwards to a nullable delegate; after clearOnDetach sets it to null,
     * clicks are ignored instead of reaching the destroyed page's callback.
     */
    class DetachableClickListener private constructor(private var delegate: DialogInterface.OnClickListener?) :
        DialogInterface.OnClickListener, LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun clearOnDetach() {
            this.delegate = null
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            delegate?.onClick(dialog, which)
        }

        companion object {

            @JvmStatic
            fun create(delegate: DialogInterface.OnClickListener?): DetachableClickListener {
                return DetachableClickListener(delegate)
            }
        }
    }


    /**
     * 显示提示类型的弹框
     *
     * @param context 当前上下文
     * @param tipsText 文本
     * @param commitText 按钮文本
     * @param callBackListener 按钮点击回调
     */
    fun showTipsDialog(
        context: Context, cancelable: Boolean = true,
        tipsText: String = "", commitText: String = "确定",
        callBackListener: DialogActionListener? = null
    ): Dialog {
        // Centered variant with a single commit button, shown before it is returned.
        val dialog = Dialog(context, R.style.DialogStyleCommon)
        dialog.setContentView(R.layout.dialog_common_tips)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setCancelable(cancelable)
        dialog.window?.let { window ->
            window.setGravity(Gravity.CENTER)
            WindowManager.LayoutParams().run {
                copyFrom(window.attributes)
                // Width is the first value from ScreenUtils.getScreenSize less 100dp in pixels; if
                // that conversion gives 300 on a 1080-pixel-wide screen, the dialog is 780 pixels
                // wide.
                width = ScreenUtils.getScreenSize(context)[0] - DensityHelper.dpToPx(100f)
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = this
            }
            window.setWindowAnimations(R.style.DialogAnimationCenterEnter)
        }
        val tvTips = dialog.findViewById<TextView>(R.id.tvTips)
        val stvCommit = dialog.findViewById<TextView>(R.id.stvCommit)
        tvTips?.let {
            it.text = tipsText
        }
        stvCommit?.let {
            it.text = commitText
        }
        // The commit click is handled by DialogCallbackClickListener, given the dialog and the
        // optional callback.
        stvCommit.setOnClickListener(DialogCallbackClickListener(dialog, callBackListener))
        dialog.show()
        return dialog
    }
}
