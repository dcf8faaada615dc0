/*
 * Runs the QQ login step. The companion, as a StepProcessor, takes a Tencent instance paired with
 * a QQAuthorize request. It subscribes to QqLoginListener.resp and then calls tencent.login from
 * the Activity or Fragment held in AuthorizeInput, passing the request's scope and isQR flag. The
 * first non-null result goes to the callback and ends the subscription.
 */
package com.liulishuo.russell.tencentauth

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.StepProcessor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.tencent.tauth.Tencent

data class QQAuthorize(val input: AuthorizeInput, val scope: String) {
    companion object : StepProcessor<Pair<Tencent, QQAuthorize>, QQAuthResp>() {
        override val descriptor = QqAuthorizerDescriptor

        override fun Authenticator.invoke(
                input: Pair<Tencent, QQAuthorize>,
                android: Context,
                callback: (Either<Throwable, QQAuthResp>) -> Unit
        ): () -> Unit {
            val dispose: CompositeDisposable =
                    CompositeDisposable()

            val (tencent, authorize) = input

            // Deliver the first login result, then stop listening.
            dispose addOrRun QqLoginListener.resp.asObservable().subscribe { resp ->
                if (resp != null) {
                    // A Left from a cancel or an error is passed on just like a Right.
                    callback(resp)
                    // Disposing here drops the subscription, so later values of resp are not
                    // delivered to this callback.
                    dispose()
                }
            }

            when(val qqAuthInput = authorize.input) {
                is AuthorizeInput.ActivityInput -> tencent.login(qqAuthInput.activity, authorize.scope, QqLoginListener, authorize.input.isQR)
                is AuthorizeInput.FragmentInput -> tencent.login(qqAuthInput.fragment, authorize.scope, QqLoginListener, authorize.input.isQR)
            }

            // The disposable holds only the listener subscription, so calling it stops delivery
            // but does not stop the Tencent login.
            return dispose
        }

        object QqAuthorizerDescriptor : ProcessorDescriptor
    }

    /**
     * The screen that login is launched from; isQR defaults to false for both kinds.
     */
    sealed class AuthorizeInput {
        abstract val isQR: Boolean

        data class ActivityInput(val activity: Activity, override val isQR: Boolean = false) : AuthorizeInput()

        data class FragmentInput(val fragment: Fragment, override val isQR: Boolean = false) : AuthorizeInput()
    }
}
