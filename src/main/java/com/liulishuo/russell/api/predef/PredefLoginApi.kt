/*
 * Starts third-party login and binding flows through one interface that is both the
 * `Authenticator` and the `PredefAuthenticator`. Each method gets a flow descriptor and wraps it
 * with `genericApi1` or `genericApi2`, bound to this authenticator and the caller's callback. It
 * then starts the flow's steps at once and returns the handle so the caller can cancel or keep
 * driving it. Configuration comes from `load()`. A missing value or a failing load is caught and
 * sent to the callback as `Left` instead of being thrown. Fragment variants first need the
 * fragment's context.
 */
package com.liulishuo.russell.api.predef

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.BindOAuthCode
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.api.generic.Cancelable
import com.liulishuo.russell.api.generic.CancelableDisposable
import com.liulishuo.russell.api.generic.genericApi1
import com.liulishuo.russell.api.generic.genericApi2
import com.liulishuo.russell.huawei.HuaweiAuthHolder
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wechat.BindWechatCode
import com.liulishuo.russell.wechat.WechatAuthorize
import com.liulishuo.russell.wechat.getBindFlow
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent

/**
 * Predefined login APIs built on top of PredefAuthenticator.
 */
interface PredefLoginApi : Authenticator, PredefAuthenticator {
    /**
     * Logs in with Huawei using the configured huawei app id.
     */
    fun Context.loginHuawei(
        uid: String,
        accessToken: String,
        active: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): Cancelable {
        // The api is built before the app id is read so that a missing id can cancel it; the same
        // callback receives the flow's result.
        val api = HuaweiAuthHolder.authFlow.genericApi1(this@PredefLoginApi, callback)
        // A null app id cancels the api, then throws; the catch turns that, or any error from
        // `load()`, into `Left`, so the caller gets the error by callback and a cancelled handle
        // back.
        val appIdResult: Either<Throwable, String> = try {
            Right(
                load().huawei.appId
                    ?: run {
                        api.cancel()
                        throw IllegalArgumentException("Unable to load huawei app id")
                    }
            )
        } catch (e: Throwable) {
            Left(e)
        }
        when (appIdResult) {
            is Left -> callback(Left(appIdResult.value))
            is Right -> {
                // `active` is passed as `isSignUp`, and the receiver context drives the step.
                api.step1(InitiateOAuthImplicitWithoutProvider(
                    appId = appIdResult.value,
                    accessToken = accessToken,
                    uid = uid,
                    isSignUp = active
                ), this@loginHuawei)
            }
        }
        // The same handle is returned on both branches, so cancelling after a config error has no
        // further effect on a flow that never started.
        return api
    }

    /**
     * Binds a WeChat account to `token` using `appId`, `state` and `scope` from the wechat config;
     * any of them null yields `Left`.
     */
    fun IWXAPI.bindWechat(
        token: String,
        active: Boolean = false,
        context: Context,
        callback: (Either<Throwable, BindOAuthCode.Response>) -> Unit
    ): Cancelable {
        // List order must match the destructuring below: appId, state, scope.
        val bindData: Either<Throwable, List<String>> = try {
            with(load().wechat) {
                Right(
                    listOf(
                        appId ?: throw IllegalArgumentException("could not get wechat appId"),
                        state ?: throw IllegalArgumentException("could not get wechat state"),
                        scope ?: throw IllegalArgumentException("could not get wechat scope")
                    )
                )
            }
        } catch (e: Throwable) {
            Left(e)
        }
        return when(bindData) {
            is Right -> {
                // Safe to destructure three values because the `Right` list is always built with
                // exactly three entries.
                val (appId, state, scope) = bindData.value
                // Only the final callback `l2` is given, so the intermediate authorize result is
                // not reported to the caller.
                getBindFlow().genericApi2(this@PredefLoginApi, l2 = callback).also {
                    // Step one pairs this `IWXAPI` with the authorize request, and step two
                    // carries the appId, token and sign-up flag; both are issued right away, in
                    // this order.
                    it.step1(this@bindWechat to WechatAuthorize(scope = scope, state = state), context)
                    it.step2(BindWechatCode(appId = appId, token = token, isSignUp = active), context)
                }
            }
            is Left -> {
                // The error reaches the callback synchronously, before this method returns.
                callback(Left(bindData.value))
                // an already finished cancelable
                CancelableDisposable().also { it.disposable }
            }
        }
    }

    /**
     * Allow login with qq from an activity
     */
    fun Activity.loginQQ(
        active: Boolean = false,
        silent: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): PredefGenericApi {
        val descriptor = authenticateQq()

        // `null` for the first-step callback means only the final `AuthenticationResult` is
        // delivered.
        val generic = descriptor.genericApi2(this@PredefLoginApi, null, callback)
        val responder = PredefGenericApi(generic)

        // `active` goes to the login step and `silent` to `setActive`, called in that order with
        // the activity as context.
        responder.loginFromActivity(this, active)
        responder.setActive(silent, this)

        return responder
    }

    /**
     * Allow login with qq from a fragment
     */
    fun Fragment.loginQQ(
        active: Boolean = false,
        silent: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): PredefGenericApi {
        val descriptor = authenticateQq()

        val generic = descriptor.genericApi2(this@PredefLoginApi, null, callback)
        val responder = PredefGenericApi(generic)

        // `Fragment.context` is null until the fragment is attached.
        val contextResult: Either<Throwable, Context> = try {
            Right(this.context ?: throw IllegalArgumentException("Trying to login qq before fragment is attached to a context"))
        } catch (e: Throwable) {
            Left(e)
        }
        // On `Left`, no step is started, but the responder is still returned.
        when (contextResult) {
            is Left -> callback(Left(contextResult.value))
            is Right -> {
                responder.loginFromFragment(this, active, contextResult.value)
                responder.setActive(silent, contextResult.value)
            }
        }

        return responder
    }

    /**
     * Same sequence as `Activity.loginQQ` but with the `authenticateTencent` descriptor and an
     * explicit activity.
     */
    fun Tencent.login(
        activity: Activity,
        active: Boolean = false,
        silent: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): PredefGenericApi {
        val descriptor = authenticateTencent()

        val generic = descriptor.genericApi2(this@PredefLoginApi, null, callback)
        val responder = PredefGenericApi(generic)

        responder.loginFromActivity(activity, active)
        responder.setActive(silent, activity)

        return responder
    }

    /**
     * Fragment counterpart of the Tencent login; it needs the fragment attached for the same
     * reason as `Fragment.loginQQ`.
     */
    fun Tencent.login(
        fragment: Fragment,
        active: Boolean = false,
        silent: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): PredefGenericApi {
        val descriptor = authenticateTencent()

        val generic = descriptor.genericApi2(this@PredefLoginApi, null, callback)
        val responder = PredefGenericApi(generic)

        val contextResult: Either<Throwable, Context> = try {
            Right(fragment.context ?: throw IllegalArgumentException("Trying to login via qq when fragment is not attached to a context"))
        } catch (e: Throwable) {
            Left(e)
        }
        when (contextResult) {
            is Left -> callback(Left(contextResult.value))
            is Right -> {
                responder.loginFromFragment(fragment, active, contextResult.value)
                responder.setActive(silent, contextResult.value)
            }
        }

        return responder
    }

    /**
     * Basic weibo login.
     */
    fun Activity.loginWeibo(
        active: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): WeiboActivityStep {
        // The Weibo flow is a two-step descriptor driven through `WeiboActivityStep`.
        val descriptor = authenticateWeibo()

        val generic = descriptor.genericApi2(this@PredefLoginApi, null, callback)
        val responder = WeiboActivityStep(generic)

        // The activity is applied before the context step runs.
        responder.applyToActivity(this)
        responder.applyWithContext(active, this)

        return responder
    }

    /**
     * Basic wechat login.
     */
    fun Context.loginWechat(
        active: Boolean = false,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): WeiboBooleanStep {
        // A one-step flow, so `genericApi1` is used and the callback gets the final result
        // directly.
        val descriptor = authenticateWechatInstalled()

        val generic = descriptor.genericApi1(this@PredefLoginApi, callback)
        val responder = WeiboBooleanStep(generic)

        responder.applyWithContext(active, this)

        return responder
    }

    fun IWXAPI.login(
        active: Boolean = false,
        context: Context,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): WeiboBooleanStep {
        val descriptor = authenticateWechat()

        // Wrapped in the same `WeiboBooleanStep` responder as `loginWechat`, with `active` and the
        // given context applied at once.
        val generic = descriptor.genericApi1(this@PredefLoginApi, callback)
        val responder = WeiboBooleanStep (generic)

        responder.applyWithContext(active, context)

        return responder
    }
}
