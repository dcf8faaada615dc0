package com.liulishuo.russell.tencentauth

import com.tencent.tauth.IUiListener

/**
 * An extension interface on [IUiListener], providing combinators that run another listener after
 * or before this one.
 */
interface UiListenerChain: IUiListener {

    /**
     * This listener handles each event before another.
     */
    infix fun and(another: IUiListener): IUiListener = combine(another)
    /**
     * another handles each event before this listener.
     */
    infix fun prepend(another: IUiListener): IUiListener = another.combine(this)

}
