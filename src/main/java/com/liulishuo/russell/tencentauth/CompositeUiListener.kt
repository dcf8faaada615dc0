/*
 * Fans each IUiListener event out to two listeners, calling firstListener before secondListener
 * with the same argument; if the first throws, the second is not reached.
 */
package com.liulishuo.russell.tencentauth

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class CompositeUiListener internal constructor(private val firstListener: IUiListener, private val secondListener: IUiListener) : IUiListener {
    override fun onCancel() {
        firstListener.onCancel()
        secondListener.onCancel()
    }

    override fun onComplete(p0: Any?) {
        firstListener.onComplete(p0)
        secondListener.onComplete(p0)
    }

    override fun onError(p0: UiError?) {
        firstListener.onError(p0)
        secondListener.onError(p0)
    }
}
