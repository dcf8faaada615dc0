/*
 * A FrameLayout bound to an Activity or fragment host that draws nothing of its own. After each
 * dispatchDraw has drawn its children, it passes itself and that host to the DrawCallback read
 * from PageCollector.rootListener when the view was built. Every assignment to host is validated,
 * and clearDrawCallback stops further notifications.
 */
package com.liulishuo.thanos.performance.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

import com.liulishuo.thanos.performance.PageCollector
import com.liulishuo.thanossdk.utils.FragmentUtils

@SuppressLint("ViewConstructor")
class ThanosRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs, 0) {

    /**
     * Delegates to the primary constructor first, so drawCallback is already initialised before
     * the host setter validates newHost.
     */
    constructor(context: Context, newHost: Any) : this(context) {
        host = newHost
    }

    internal var host: Any? = null
        set(value) {
            checkHost(value)
            field = value
        }

    private var drawCallback: DrawCallback? = PageCollector.rootListener

    /**
     * Null, and any object that is neither an Activity nor accepted by FragmentUtils.isFragment,
     * throws, so host can be set but never reset to null.
     */
    private fun checkHost(host: Any?) {
        if (host is Activity || (host != null && FragmentUtils.isFragment(host))) {

        } else {
            throw Exception("host must be activity or fragment")
        }
    }

    fun clearDrawCallback() {
        drawCallback = null
    }

    override fun onDraw(canvas: Canvas?) = Unit

    override fun dispatchDraw(canvas: Canvas?) {
        // Children are drawn before the callback runs; until a host is set, nothing is reported.
        super.dispatchDraw(canvas)
        host?.let { host ->
            drawCallback?.onHostDraw(this, host)
        }
    }

    interface DrawCallback {
        fun onHostDraw(view: ThanosRootView, host: Any)
    }
}
