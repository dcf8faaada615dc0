package com.liulishuo.russell.api.predef

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.BindOAuthCode
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import kotlin.jvm.JvmOverloads

/**
 * To construct a [PredefAuthenticator], use [PredefAuthenticator.Companion.getInstance].
 *
 * @param storage the storage that holds the configuration.
 *
 * @return a [PredefLoginApi] object, which you could use to login.
 */
fun Authenticator.createPredefApi(storage: PredefAuthenticator = PredefAuthenticator.instance): PredefLoginApi {
    return PredefApiDelegate(this, storage)
}

/**
 * Loads the stored [PredefConstants], applies [block] to them and stores the result again.
 */
fun updatePredefConstants(block: PredefConstants.() -> Unit) {
    // The block changes the loaded object in place. Those changes are kept only because that same
    // object is passed back to setConfig.
    PredefAuthenticator.load().apply(block).also {
        with(PredefAuthenticator) { it.setConfig() }
    }
}

/**
 * Binds a WeChat OAuth [code], using the WeChat app id held by [predef].
 */
@JvmOverloads
fun bindWeChat(
    token: String,
    code: String,
    isSignUp: Boolean,
    context: Authenticator,
    android: Context,
    predef: PredefAuthenticator = PredefAuthenticator.instance,
    callback: (Either<Throwable, BindOAuthCode.Response>) -> Unit
): () -> Unit {
    val disposable = CompositeDisposable()

    // A missing app id and any exception thrown by load() both become a Left. Either way the
    // failure reaches callback instead of escaping to the caller.
    val appIdEither: Either<Throwable, String> = try {
        Right(predef.load().wechat.appId ?: throw IllegalArgumentException("Could not get wechat appid"))
    } catch (e: Throwable) {
        Left(e)
    }
    // On Left, callback runs synchronously and nothing is registered with disposable.
    when (appIdEither) {
        is Left -> callback(Left(appIdEither.value))
        is Right -> {
            val appId = appIdEither.value
            disposable.addOrRun(
                with(context) {
                    BindOAuthCode.startFresh(
                        BindOAuthCode(
                            "WECHAT",
                            appId,
                            code,
                            token,
                            isSignUp
                        ),
                        android
                    ) {
                        // A success is reduced to its result field. A Left is passed on unchanged.
                        when (it) {
                            is Right -> Right(it.value.result)
                            is Left -> it
                        }.let(callback)
                    }
                }
            )
        }
    }

    // Calling the returned function invokes disposable, which holds any bind request started
    // above.
    return disposable
}
