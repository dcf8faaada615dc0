/*
 * Pairs a delegate processor's result with the input result it was given, so later steps can see
 * both values.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Runs the delegate and pairs the input result with the delegate's result.
 */
class MergingProcessor<T, R>(val delegate: Processor<T, R>) : Processor<T, Pair<T, R>>() {

    override fun invoke(p1: ProcessorSuccess<T>, p2: Authenticator, p3: Context, p4: (Either<Throwable, ProcessorSuccess<Pair<T, R>>>) -> Unit): () -> Unit {
        return delegate.invoke(p1, p2, p3 ) {
            // On success the pair goes through withResult on the delegate's success. For example,
            // input 5 and delegate result "a" give (5, "a"). A Left passes through unchanged.
            p4(when (it) {
                is Right -> Right(it.value.withResult(p1.result to it.value.result))
                is Left -> it
            })
        }
    }

}
