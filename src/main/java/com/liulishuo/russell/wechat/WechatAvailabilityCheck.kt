/*
 * Places a processor that needs the Wechat API behind two checks: the Wechat app must be
 * installed, and its supported API level must be at least Build.MIN_SDK_INT. When both checks
 * pass, the input is paired with the API and passed on. Otherwise the exception is wrapped with
 * the input's descriptors and delivered synchronously as a Left, and a no-op cancel handle is
 * returned.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.openapi.IWXAPI

class WechatAvailabilityCheck<R>(
  private val processor: Processor<Pair<IWXAPI, WechatAuthorize>, R>,
  private val api: IWXAPI
): Processor<WechatAuthorize, R>() {
  override fun invoke(
      success: ProcessorSuccess<WechatAuthorize>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit): () -> Unit {

    val checked: Either<Throwable, Pair<IWXAPI, WechatAuthorize>> = try {
      val authorize = success.result

      if (!api.isWXAppInstalled) {
        throw WechatNotInstalledException()
      }

      // A level equal to the minimum passes, and only a strictly lower level fails.
      if (api.wxAppSupportAPI < Build.MIN_SDK_INT) {
        throw WechatApiNotSupportedException()
      }

      Right(api to authorize)
    } catch (e: Throwable) {
      Left(e)
    }

    return when (checked) {
      is Left -> {
        callback(Left(ProcessorException.wrapWithDescriptors(checked.value, success.descriptors)))
        noOp
      }
      is Right -> processor(success.withResult(checked.value), authenticator, context, callback)
    }
  }
}
