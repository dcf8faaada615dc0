/*
 * Step processor that turns a WechatInit into an IWXAPI. It calls createApi synchronously and
 * passes that result straight to the callback. It returns a no-op canceller because nothing is
 * still pending once invoke returns.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.StepProcessor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.noOp
import com.tencent.mm.opensdk.openapi.IWXAPI

internal object WechatInitializer : StepProcessor<WechatInit, IWXAPI>() {
    override fun Authenticator.invoke(
        input: WechatInit,
        android: Context,
        callback: (Either<Throwable, IWXAPI>) -> Unit
    ): () -> Unit {
        callback(createApi(input))
        return noOp
    }

    override val descriptor = InitializerDescriptor

    internal object InitializerDescriptor : ProcessorDescriptor
}
