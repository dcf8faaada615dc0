/*
 * A FrameLayout that inflates its toolbar markup into itself and offers setters, most of them
 * chainable, for a left icon and text, a centered title and a right icon and text.
 * attachToActivity must come first: it stores the back callback used by the cancel and left-text
 * handlers and builds the ImmersionBar used by setStatusBarDarkMode, applyDefaultImmersion and
 * onDestroy. Until then both fields are null, so those methods do nothing and back clicks are
 * ignored.
 */
package com.liulishuo.kion.teacher.basic.baseui.toolbar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.liulishuo.kion.teacher.R

class ToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var immersionBar: ImmersionBar? = null

    private val appBarLayout: AppBarLayout
    private val toolbar: Toolbar
    private val leftTextView: TextView
    private val leftIconView: ImageView
    private val centerTextView: TextView
    private val rightTextView: TextView
    private val rightIconView: ImageView

    init {
        // inflate with a root and no attach flag adds the markup to this view, so the lookups
        // below search its children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_toolbar_layout, this)
        appBarLayout = view.findViewById(R.id.app_bar_layout)
        toolbar = view.findViewById(R.id.toolbar)
        leftTextView = view.findViewById(R.id.tv_nav_left)
        leftIconView = view.findViewById(R.id.iv_nav_left)
        centerTextView = view.findViewById(R.id.tv_nav_center)
        rightTextView = view.findViewById(R.id.tv_nav_right)
        rightIconView = view.findViewById(R.id.iv_nav_right)
    }

    fun attachToActivity(fragmentActivity: FragmentActivity, iToolbar: ToolbarActionListener) {
        toolbarCallback = iToolbar

        // The first init applies the bar's defaults; titleBar then hands the toolbar to the
        // library for status-bar spacing, and the chained init applies dark status-bar text.
        immersionBar = ImmersionBar.with(fragmentActivity)
        immersionBar?.init()

        immersionBar?.let {
            it.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        }
    }

    fun setToolbarBackgroundColor(@ColorInt color: Int): ToolbarLayout {
        // One ColorDrawable backs both the toolbar and the app bar so they match; the argument is
        // an ARGB int, not a resource id.
        val drawable = ColorDrawable(color)
        toolbar.background = drawable
        appBarLayout.background = drawable
        return this
    }

    fun setLeftIconResource(@DrawableRes res: Int): ToolbarLayout {
        leftIconView.visibility = VISIBLE
        leftIconView.setImageResource(res)
        return this
    }

    /**
     * Unlike setLeftIconResource, which leaves the existing listener alone, this also attaches a
     * back-click handler.
     */
    fun setLeftIconWithBackClick(@DrawableRes res: Int): ToolbarLayout {
        leftIconView.visibility = VISIBLE
        leftIconView.setImageResource(res)
        leftIconView.setOnClickListener(ToolbarClickHandlerCopy(this))
        return this
    }

    @JvmOverloads
    fun setCenterTitle(text: String?, @ColorInt color: Int = 0, size: Int = 0): ToolbarLayout {
        if (!TextUtils.isEmpty(text)) {
            centerTextView.visibility = VISIBLE
            centerTextView.text = text
        } else {
            centerTextView.visibility = GONE
        }
        if (color != 0) {
            centerTextView.setTextColor(color)
        }
        if (size != 0) {
            centerTextView.textSize = size.toFloat()
        }
        return this
    }

    /**
     * Empty text changes nothing, not even visibility; otherwise the label gets the back-click
     * handler, and iconRes 0 removes any start drawable.
     */
    fun setLeftText(leftText: String, @DrawableRes iconRes: Int): ToolbarLayout {
        if (!TextUtils.isEmpty(leftText)) {
            leftTextView.text = leftText
            leftTextView.visibility = VISIBLE
            leftTextView.setOnClickListener(LeftTextClickListener(this))
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        }
        return this
    }

    /**
     * Has an effect only after attachToActivity has created the bar; init re-applies the changed
     * font setting.
     */
    fun setStatusBarDarkMode(darkMode: Boolean = true) {
        immersionBar?.apply {
            statusBarDarkFont(darkMode)
            this.init()
        }
    }

    /**
     * BaseToolbarActivity calls this from onDestroy when useImmersionBar is true, the same
     * condition under which it attached.
     */
    fun onDestroy() {
        immersionBar?.destroy()
    }

    var centerTitleChangeByWeb: Boolean = true
    /**
     * Internal so the click handlers in this package can read it; set by attachToActivity.
     */
    internal var toolbarCallback: ToolbarActionListener? = null

    fun setCenterTitleColor(@ColorInt color: Int) {
        centerTextView.setTextColor(color)
    }

    fun setLeftIconVisible(visible: Boolean) {
        leftIconView.visibility = if (visible) VISIBLE else GONE
    }

    fun setRightIconVisible(visible: Boolean) {
        rightIconView.visibility = if (visible) VISIBLE else GONE
    }

    fun applyDefaultImmersion() {
        applyImmersion(true, 21)
    }

    /**
     * Sets a fixed label with the back-click handler; a start drawable set earlier by setLeftText
     * stays, whereas setLeftCancelListener clears it.
     */
    fun setLeftCancel(): ToolbarLayout {
        leftTextView.text = "取消"
        leftTextView.visibility = VISIBLE
        leftTextView.setOnClickListener(CancelClickListener(this))
        return this
    }

    fun setLeftBackIcon(): ToolbarLayout {
        leftIconView.visibility = VISIBLE
        leftIconView.setImageResource(R.drawable.selector_ic_back)
        leftIconView.setOnClickListener(ToolbarClickHandler(this))
        return this
    }

    /** Lays the toolbar out again after its texts or icons changed. */
    fun refreshLayout() {
        requestLayout()
        invalidate()
    }

    fun setCenterTitleChangeByWebChain(change: Boolean): ToolbarLayout {
        this.centerTitleChangeByWeb = change
        return this
    }

    /**
     * Both arguments go to ImmersionBar.keyboardEnable before init re-applies the bar; before
     * attachToActivity this does nothing.
     */
    private fun applyImmersion(statusBarDarkFont: Boolean = true, statusBarColor: Int) {
        immersionBar?.let {
            it.keyboardEnable(statusBarDarkFont, statusBarColor)
            it.init()
        }
    }

    /**
     * The image and listener are set even when visible is false, so a later
     * setRightIconVisible(true) shows a ready icon.
     */
    fun setRightIcon(@DrawableRes res: Int, visible: Boolean, listener: OnClickListener): ToolbarLayout {
        setRightIconVisible(visible)
        rightIconView.setImageResource(res)
        rightIconView.setOnClickListener(listener)
        return this
    }

    fun setLeftCancelListener(listener: OnClickListener): ToolbarLayout {
        leftTextView.text = "取消"
        leftTextView.visibility = VISIBLE
        leftTextView.setCompoundDrawables(null, null, null, null)
        leftTextView.setOnClickListener(listener)
        return this
    }

    fun setLeftIconListener(listener: (View) -> Unit): ToolbarLayout {
        leftIconView.visibility = VISIBLE
        leftIconView.setImageResource(R.drawable.selector_ic_back)
        leftIconView.setOnClickListener(FunctionClickListener(listener))
        return this
    }

    /**
     * Leaves color and size as they are; a null listener replaces any listener set before.
     */
    fun setRightText(rightText: String, listener: OnClickListener? = null): ToolbarLayout {
        return setRightTextStyle(rightText, listener = listener)
    }

    fun setRightTextWithColor(
        rightText: String,
        @ColorRes colorResId: Int = 0,
        listener: OnClickListener? = null
    ): ToolbarLayout {
        return setRightTextStyle(rightText, colorResId, listener = listener)
    }

    /**
     * colorResId is a resource id resolved through ContextCompat, unlike setCenterTitle's color
     * int; size is in sp. The listener is always replaced, so setRightTextStyle("Save", size = 16)
     * also drops an earlier click handler.
     */
    fun setRightTextStyle(
        rightText: String,
        @ColorRes colorResId: Int = 0,
        size: Int = 0,
        listener: OnClickListener? = null
    ): ToolbarLayout {
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.visibility = VISIBLE
            rightTextView.text = rightText
        } else {
            rightTextView.visibility = GONE
        }
        if (colorResId != 0) {
            rightTextView.setTextColor(ContextCompat.getColor(rightTextView.context, colorResId))
        }
        if (size != 0) {
            rightTextView.textSize = size.toFloat()
        }
        rightTextView.setOnClickListener(listener)
        return this
    }

    /**
     * Unlike the right-text setters, a null listener keeps the existing one; empty text hides the
     * view.
     */
    fun setLeftTextWithColor(leftText: String, @ColorRes colorResId: Int = 0, listener: OnClickListener? = null): ToolbarLayout {
        if (!TextUtils.isEmpty(leftText)) {
            leftTextView.text = leftText
            leftTextView.visibility = VISIBLE
        } else {
            leftTextView.visibility = GONE
        }
        if (colorResId != 0) {
            leftTextView.setTextColor(ContextCompat.getColor(leftTextView.context, colorResId))
        }
        if (listener != null) {
            leftTextView.setOnClickListener(listener)
        }
        return this
    }

    fun setLeftIcon(@DrawableRes res: Int, visible: Boolean, listener: OnClickListener): ToolbarLayout {
        setLeftIconVisible(visible)
        leftIconView.setImageResource(res)
        leftIconView.setOnClickListener(listener)
        return this
    }

    /**
     * Uses the same fixed label as setLeftCancel with the caller's listener; unlike
     * setLeftCancelListener, it keeps any start drawable.
     */
    fun setLeftTextListener(listener: OnClickListener): ToolbarLayout {
        leftTextView.text = "取消"
        leftTextView.visibility = VISIBLE
        leftTextView.setOnClickListener(listener)
        return this
    }
}
