package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.DescriptorProcessor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.getNoOp
import com.tencent.tauth.Tencent

object TencentInitOperation : DescriptorProcessor<String, Tencent>() {
    override val descriptor = TencentInitDescriptor

    override fun Authenticator.invoke(
            input: String,
            android: Context,
            callback: (Either<Throwable, Tencent>) -> Unit
    ): () -> Unit {
        // This finishes synchronously before returning, so there is nothing to cancel and a no-op
        // is returned.
        callback(initTencent(TencentInit(input, android)))
        return getNoOp()
    }

    object TencentInitDescriptor : ProcessorDescriptor
}
