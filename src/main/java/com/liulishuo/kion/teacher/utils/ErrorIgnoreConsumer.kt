/*
 * Error handler for the version check that discards every failure, so a failed check shows nothing
 * to the user.
 */
package com.liulishuo.kion.teacher.utils

import io.reactivex.functions.Consumer

/**
 * App版本更新接口请求报错的UI处理：什么都不处理
 *
 */
internal object ErrorIgnoreConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }

}
