package com.liulishuo.russell.weibo

import android.app.Activity
import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.StepProcessor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either

object WeiboAuthorizer : StepProcessor<Activity, WeiboOAuthToken>() {

  override val descriptor: ProcessorDescriptor = Descriptor

  override fun Authenticator.invoke(input: Activity,
                                    android: Context,
                                    callback: (Either<Throwable, WeiboOAuthToken>) -> Unit): () -> Unit {
    val dispose = CompositeDisposable()
    // Deliver the first non-null token result, then dispose the subscription.
    dispose += WeiboSsoHandler.token.asObservable().subscribe {
      if (it != null) {
        callback(it)
        dispose()
      }
    }
    // Subscribe before authorizing so results published during authorize still reach the callback.
    input.useSsoHandler { authorize(null) }
    // If SDK init or authorize throws, useSsoHandler publishes the failure, which reaches the
    // callback too.
    return dispose
  }

  object Descriptor : ProcessorDescriptor
}
