/*
 * Adds operators for chaining WeChat event handlers: plus runs this handler first, and prepend
 * runs the other first.
 */
package com.liulishuo.russell.wechat

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

interface CombinableEventHandler : IWXAPIEventHandler {
    operator fun plus(another: IWXAPIEventHandler): IWXAPIEventHandler = combine(another)
    fun prepend(another: IWXAPIEventHandler): IWXAPIEventHandler = another.combine(this)
}
