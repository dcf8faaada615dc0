/*
 * A StepProcessor that maps an appId to the shared Tencent instance and calls back synchronously
 * with initTencent's result.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.StepProcessor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.noOp
import com.tencent.tauth.Tencent

object TencentInitOperation : StepProcessor<String, Tencent>() {
    override val descriptor = TencentInitDescriptor

    override fun Authenticator.invoke(
            input: String,
            android: Context,
            callback: (Either<Throwable, Tencent>) -> Unit
    ): () -> Unit {
        // The appId and context matter only when no instance is memoized yet; otherwise the cached
        // Tencent is returned.
        callback(initTencent(TencentInit(input, android)))
        // The work is finished before returning, so there is nothing to cancel.
        return noOp
    }

    object TencentInitDescriptor : ProcessorDescriptor
}
