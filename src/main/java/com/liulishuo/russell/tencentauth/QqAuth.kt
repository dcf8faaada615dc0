/*
 * Assembles the QQ sign-in pipeline from curried Processors. loginOperation takes an appId and
 * initialises Tencent, then takes a QQAuthorize and runs the QQ login through buildAuthorize, then
 * takes isSignUp and sends QQ's access token and open id on through authOperation. The Tencent
 * instance is memoized in tencentHolder, used by initTencent and cleared by resetTencent. A Left
 * at any stage is passed on unchanged, and the next stage is built only from a Right.
 */
package com.liulishuo.russell.tencentauth

import android.app.Activity
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.InitiateOAuthImplicit
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.initiateOAuthImplicit
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.LazyValue
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Memoized
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.map
import com.liulishuo.russell.internal.noOp
import com.tencent.tauth.Tencent

// Creates the Tencent instance once and reuses it until reset.
private val tencentHolder: Memoized<TencentInit?, Tencent> = Memoized.memoize { tencentInit: TencentInit? ->
    Tencent.createInstance(tencentInit!!.appId, tencentInit.context)
}

// appId -> authorize request -> isSignUp -> authentication result
val loginOperation: Processor<String, Processor<QQAuthorize, Processor<Boolean, AuthenticationResult>>> =
        TencentInitOperation.let { initProcessor ->
            Processor<String, Processor<QQAuthorize, Processor<Boolean, AuthenticationResult>>> { appId: String, android, callback ->
                with(initProcessor) {
                    // TencentInitOperation turns the appId into a Tencent instance. If that fails,
                    // the Left ends the chain here.
                    invoke(appId, android) { result ->
                        callback(result.map { tencent ->
                            val authorize = tencent.buildAuthorize()
                            // Wraps buildAuthorize's processor, which expects QqLoginParams, so
                            // callers of this stage supply only isSignUp; the appId is captured
                            // from the first stage.
                            Processor<QQAuthorize, Processor<Boolean, AuthenticationResult>> { input, authorizeAndroid, authorizeCallback ->
                                with(authorize) {
                                    invoke(input, authorizeAndroid) { login ->
                                        authorizeCallback(login.map { loginProcessor ->
                                            Processor<Boolean, AuthenticationResult> { isSignUp, loginAndroid, loginCallback ->
                                                with(loginProcessor) {
                                                    // The appId from the first stage and isSignUp from
                                                    // the last are combined only at this point.
                                                    invoke(QqLoginParams(appId, isSignUp), loginAndroid, loginCallback)
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }

/**
 * Callers pass input without a provider, so code that builds the QQ request never names one.
 */
val authOperation: Processor<InitiateOAuthImplicitWithoutProvider, AuthenticationResult> =
        InitiateOAuthImplicit.let { oauth ->
            Processor<InitiateOAuthImplicitWithoutProvider, AuthenticationResult> { input, android, callback ->
                // QQ's token goes out with the provider it is from.
                with(oauth) { invoke(input.initiateOAuthImplicit("QQ"), android, callback) }
            }
        }

/**
 * Once this is cleared, the next initTencent must pass a TencentInit. The creating function
 * applies !! to its argument, so a null there is caught by initTencent and returned as Left.
 */
fun resetTencent() {
    tencentHolder.value = LazyValue.Uninitialized
}

fun Tencent.buildAuthorize(): Processor<QQAuthorize, Processor<QqLoginParams, AuthenticationResult>> {
    val tencent = this
    val authorize = Processor<QQAuthorize, QQAuthResp> { input, android, callback ->
        with(QQAuthorize) { invoke(tencent to input, android, callback) }
    }
    // Replies at once with a Right and ignores its context. Nothing starts until the inner
    // processor runs, so there is nothing to cancel and it returns noOp.
    return Processor<QQAuthorize, Processor<QqLoginParams, AuthenticationResult>> { input, _, callback ->
        callback(Right(Processor<QqLoginParams, AuthenticationResult> { params, android, loginCallback ->
            val dispose = CompositeDisposable()
            // The QQ authorize step and, on success, the auth step share one CompositeDisposable,
            // so disposing it cancels whichever of them is running.
            dispose addOrRun with(authorize) {
                invoke(input, android) { result ->
                    when (result) {
                        is Left -> loginCallback(result)
                        is Right -> dispose addOrRun with(authOperation) {
                            // QQ's access token and open id are sent on, together with appId and
                            // isSignUp.
                            invoke(InitiateOAuthImplicitWithoutProvider(params.appId, result.value.accessToken, result.value.openId, params.isSignUp), android, loginCallback)
                        }
                    }
                }
            }
            dispose
        }))
        noOp
    }
}

/**
 * For a Fragment this is null while the fragment is not attached to an Activity.
 */
fun QQAuthorize.resolveActivity(): Activity? = when (val input = this.input) {
    is QQAuthorize.AuthorizeInput.ActivityInput -> input.activity
    is QQAuthorize.AuthorizeInput.FragmentInput -> input.fragment.activity
}

/**
 * Any throwable from getting or creating the memoized instance is returned as Left instead of
 * being thrown.
 */
fun initTencent(tencentInit: TencentInit? = null): Either<Throwable, Tencent> = try {
    Right(tencentHolder(tencentInit))
} catch (e: Throwable) {
    Left(e)
}
