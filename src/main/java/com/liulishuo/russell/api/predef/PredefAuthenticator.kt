/*
 * Builds ready-made login flows for WeChat, QQ/Tencent and Weibo by chaining processors, with app
 * ids read from a swappable configuration holder. The interface's load and setConfig forward to
 * Companion.instance. By default that is DefaultPredefAuthenticator, which stores one
 * PredefConstants that can be replaced. The WeChat-installed and QQ entry points first run an SDK
 * initialiser, preceded by a step that reads the app id through load(). They then pair the
 * initialiser's result with the original input and hand off to the per-SDK flow. Ids are read when
 * a processor runs, not when it is built, so configuration set in between still takes effect.
 */
package com.liulishuo.russell.api.predef

import android.app.Activity
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Receiver
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.pairWithInput
import com.liulishuo.russell.tencentauth.QQAuthorize
import com.liulishuo.russell.tencentauth.TencentInitOperation
import com.liulishuo.russell.tencentauth.buildAuthorize
import com.liulishuo.russell.wechat.WechatInit
import com.liulishuo.russell.wechat.WechatInitializer
import com.liulishuo.russell.wechat.WechatNetworkInput
import com.liulishuo.russell.wechat.createAuthFlow
import com.liulishuo.russell.weibo.activityFactory
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent

/**
 * 声明了 russell api 中集成好的实现
 *
 * 部分实现需要配合 [PredefConstants] 使用
 *
 * 以下方法将使用 russell api 内部的默认实现：
 *
 * * [authenticateQq]
 * * [authenticateTencent]
 * * [authenticateWechat]
 * * [authenticateWeibo]
 */
interface PredefAuthenticator : Receiver {
  /**
   * 加载配置
   */
  fun load(): PredefConstants {
    // Delegates to whichever ConfigurableAuthenticator the companion currently holds, so replacing
    // Companion.instance redirects every implementor that keeps this default.
    return Companion.instance.load()
  }

  /**
   * 设置配置
   */
  fun PredefConstants.setConfig() {
    // this@setConfig is needed to name the PredefConstants receiver, because inside with the plain
    // this is the instance authenticator. The call then dispatches to that instance's member
    // extension.
    with(Companion.instance) {
      this@setConfig.setConfig()
    }
  }

  /**
   * 可修改配置
   */
  interface ConfigurableAuthenticator : PredefAuthenticator {
    /**
     * Redeclared without bodies so implementors must keep the config themselves. The inherited
     * defaults forward to Companion.instance and would call back into the instance endlessly if
     * the instance used them.
     */
    override fun PredefConstants.setConfig()

    override fun load(): PredefConstants
  }

  /**
   * @see [PredefAuthenticator.Companion]
   */
  object DefaultPredefAuthenticator : ConfigurableAuthenticator {
    /**
     * Starts with a default PredefConstants. setConfig replaces the whole object rather than
     * merging individual fields.
     */
    var instance = PredefConstants()

    override fun PredefConstants.setConfig() {
      instance = this
    }

    override fun load(): PredefConstants {
      return instance
    }
  }

  /**
   * 单例，可替换实现
   *
   * @see [ConfigurableAuthenticator]
   */
  companion object : PredefAuthenticator {
    /**
     * Assigning a different authenticator here changes where all default load and setConfig calls
     * go, including the companion's own.
     */
    var instance: ConfigurableAuthenticator = DefaultPredefAuthenticator
  }

  /**
   * 微信登录
   */
  @Suppress("UNCHECKED_CAST")
  fun IWXAPI.authenticateWechat(): Processor<Boolean, AuthenticationResult> = (
      WechatAuthorizer(createAuthFlow() as Processor<Any?, Any?>, this@PredefAuthenticator) as Processor<Boolean, Processor<WechatNetworkInput, AuthenticationResult>>
  ).pairWithInput() thenProcess { last, context, android, callback ->
    val (installed, processor) = last.result
    // A null or empty appId throws here, but a string of only spaces passes this isNotEmpty check.
    val appId = load().wechat.appId?.takeIf { it.isNotEmpty() }
        ?: throw IllegalArgumentException("Unable to load wechat appId")
    // The paired Boolean input and the app id form the network input for the inner auth processor,
    // which reports straight to the outer callback.
    processor.invoke(last.withResult(WechatNetworkInput(appId, installed)), context, android, callback)
  }

  /**
   * 微信登录初始化
   */
  fun authenticateWechatInstalled(): Processor<Boolean, AuthenticationResult> = (
      WechatInitializer.precedeWith<Boolean> { last, context, android, callback ->
        callback(
            try {
              // Config is read at invocation time, so a setConfig made after the processor was
              // built still applies.
              val wechat = load().wechat
              val appId = wechat.appId?.takeIf { it.isNotBlank() }
                  ?: throw IllegalArgumentException("Unable to load wechat appId")
              // WechatInit carries the app id, the signature-check flag and the Android context
              // into WechatInitializer.
              Right(
                  last.withResult(
                      WechatInit(
                          appId,
                          wechat.checkSignature,
                          android
                      )
                  )
              )
            } catch (e: Throwable) {
              Left(e)
            }
        )
        // The callback has already been called synchronously, so nothing is left to cancel and a
        // no-op disposer is returned.
        noOp
      }
  ).pairWithInput() thenProcess { last, context, android, callback ->
    val (installed, api) = last.result
    // The IWXAPI produced by initialisation becomes the receiver for authenticateWechat, and the
    // original Boolean input is passed through.
    api.authenticateWechat().invoke(last.withResult(installed), context, android, callback)
  }

  /**
   * QQ 登录
   */
  fun authenticateQq(): Processor<QQAuthorize.AuthorizeInput, Processor<Boolean, AuthenticationResult>> = (
      TencentInitOperation.precedeWith<QQAuthorize.AuthorizeInput> { input, context, android, callback ->
        val appId: Either<Throwable, String> = try {
          // A missing or blank id is turned into a Left, so it is reported through the callback
          // instead of being thrown.
          Right(
              load().qq.appId?.takeIf { it.isNotBlank() }
                  ?: throw IllegalArgumentException("Unable to load qq appId")
          )
        } catch (e: Throwable) {
          Left(e)
        }
        callback(
            when (appId) {
              is Right -> Right(input.withResult(appId.value))
              is Left -> appId
            }
        )
        noOp
      }
  ).pairWithInput() thenProcess { last, context, android, callback ->
    val (input, tencent) = last.result
    // The Tencent instance from initialisation becomes the receiver for authenticateTencent, and
    // withResult restores the original AuthorizeInput as that flow's input.
    tencent.authenticateTencent().invoke(last.withResult(input), context, android, callback)
  }

  /**
   * 腾讯登录
   */
  @Suppress("UNCHECKED_CAST")
  fun Tencent.authenticateTencent(): Processor<QQAuthorize.AuthorizeInput, Processor<Boolean, AuthenticationResult>> =
    DisposableChain(
        QqScopeProcessor(buildAuthorize() as Processor<Any?, Any?>, this@PredefAuthenticator),
        this@PredefAuthenticator
    ) as Processor<QQAuthorize.AuthorizeInput, Processor<Boolean, AuthenticationResult>>

  /**
   * 微博登录
   */
  @Suppress("UNCHECKED_CAST")
  fun authenticateWeibo(): Processor<Activity, Processor<Boolean, AuthenticationResult>> =
    WeiboDisposableOperation(
        WeiboSdkInitializer(activityFactory as Processor<Any?, Any?>, this),
        this
    ) as Processor<Activity, Processor<Boolean, AuthenticationResult>>
}
