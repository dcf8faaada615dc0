package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.sha1
import com.liulishuo.russell.network.RequestLauncher

//<editor-fold desc="Additional combinators">

/**
 * Executes [f] with the step that [g] builds from it.
 */
fun <T, R> Operator.bindRequest(
        f: StepProcessor<T, R>,
        g: Mapping.(StepProcessor<T, R>) -> Authenticator.(T, Context, (Either<Throwable, R>) -> Unit) -> () -> Unit
): () -> Unit = this.execute(f, GeetestVerifyFunction.create(g(Mapping, f)))

/**
 * Find the root cause of the error.
 */

val ProcessorException.rootCause: Throwable
    get() = findRootCause()

/**
 * Precondition: the chain must end in a non-null cause that is not a ProcessorException. A null
 * cause throws NullPointerException. Because the function is tailrec, deep chains do not grow the
 * stack.
 */
tailrec fun ProcessorException.findRootCause(): Throwable =
        when (cause) {
            is ProcessorException -> cause.findRootCause()
            else -> cause
        }

/**
 * Chain the current processor with a lambda, which takes the result as input and returns nothing.
 */
fun <T, R> Operator.onSuccess(
        f: StepProcessor<T, R>,
        g: (R) -> Unit
): () -> Unit = this.execute(f, GeetestVerifyFunction.create(with(Mapping) { f.mapResult {
    // The branch value is discarded, so g only observes a success.
    when (it) {
        is Left -> it.value
        is Right -> g(it.value)
    }
    it
} }))

/**
 * Hashes the given arguments chained with the timestamp, returns Pair(timestamp, token).
 */
fun signAndTimestamp(vararg args: String): Pair<Int, String> {
    // Seconds since the epoch. The same value is the nonce and the first element of the returned
    // pair.
    val timestamp = (System.currentTimeMillis() / 1000).toInt()
    val nonce = timestamp.toString(10)
    return Pair(
            timestamp,
            (ArrayList<String>(2).apply {
                // Hashes right to left, so ("a", "b") gives sha1("a" + sha1("b" + nonce)). With no
                // args, the nonce is returned unhashed.
                addAll(args)
                add(nonce)
            }.asReversed())
                    .reduce { b, a -> sha1(a + b) }
    )
}

/**
 * Passes the input to [g] before it reaches [f], leaving it unchanged.
 */
fun <T, R> Operator.peek(
        f: StepProcessor<T, R>,
        g: (T) -> Unit
): () -> Unit = this.execute(f, GeetestVerifyFunction.create(with(Mapping) { f.mapInput<T, R, T> {
    g(it)
    it
} }))

/**
 * The descriptors of this exception and of every nested ProcessorException cause, outermost first.
 */
val ProcessorException.processors: List<ProcessorDescriptor>
    get() = sequence<ProcessorDescriptor> {
        // The outermost descriptor comes first, followed by those of nested ProcessorException
        // causes.
        yield(descriptor)
        val cause = this@processors.cause
        if (cause is ProcessorException) {
            yieldAll(cause.processors)
        }
    }.asIterable().toList()

/**
 * The descriptors of this exception's trail, innermost first, as ProcessorSuccess keeps them.
 */
fun ProcessorException.flattenDescriptors(): List<ProcessorDescriptor> = processors.asReversed()

/**
 * Passes every result of [f] to [g], leaving it unchanged.
 */
fun <T, R> Operator.onResult(
        f: StepProcessor<T, R>,
        g: (Either<Throwable, R>) -> Unit
): () -> Unit = this.execute(f, GeetestVerifyFunction.create(with(Mapping) { f.mapResult {
    g(it)
    it
} }))

fun <T, R> Processor<T, R>.pairWithInput(): Processor<T, Pair<T, R>> = MergingProcessor(this)

/**
 * Precondition: the list is non-empty. last() throws NoSuchElementException on an empty list.
 */
internal fun <T> List<T>.appendIfNotLast(t: T): List<T> = if (last() == t) {
    this
} else {
    plus(t)
}

/**
 * Passes the error of a failed result of [f] to [g], leaving the result unchanged.
 */
fun <T, R> Operator.onError(
        f: StepProcessor<T, R>,
        g: (Throwable) -> Unit
): () -> Unit = this.execute(f, GeetestVerifyFunction.create(with(Mapping) { f.mapResult {
    // The branch value is discarded, so g only observes a failure.
    when (it) {
        is Left -> g(it.value)
        is Right -> it.value
    }
    it
} }))

/**
 * Posts [input] to [api] under the base URL; the response only reaches [callback] while the request is not disposed.
 */
internal inline fun <A, reified B> Authenticator.post(
        api: String,
        input: A,
        android: Context,
        noinline callback: (Either<Throwable, B>) -> Unit
): () -> Unit {
    // Created before the post so the response closure can check it.
    val disposable = CompositeDisposable()
    disposable.add(network.enqueue(RequestLauncher.RequestParams("POST", baseURL + api, input, B::class.java), android) {
        // The response is dropped once the returned function has disposed the request, so callback
        // never runs after cancellation.
        if (!disposable.isDisposed) {
            callback(it)
        }
    })
    return { disposable() }
}

/**
 * Wraps [cause] in a ProcessorException for each descriptor, skipping one it is already wrapped with.
 */
fun ProcessorException.Companion.wrapWithDescriptors(cause: Throwable, descriptors: List<ProcessorDescriptor>): Throwable {
    var wrapped = cause
    for (descriptor in descriptors) {
        // Only the current outermost wrapper is compared, and the last descriptor in the list ends
        // up outermost.
        if (wrapped is ProcessorException && wrapped.descriptor == descriptor) {
            continue
        }
        wrapped = ProcessorException(wrapped, descriptor)
    }
    return wrapped
}

/**
 * Replace current value with a given one, keeping the collected descriptors in the Right.
 */
fun <A, B> Either<Throwable, ProcessorSuccess<A>>.wrapValue(result: B): Either<Throwable, ProcessorSuccess<B>> = when (this) {
    is Left -> when (value) {
        is ProcessorException -> Right(ProcessorSuccess(this.value.flattenDescriptors(), result))
        else -> Right(ProcessorSuccess(listOf(), result))
    }
    is Right -> Right(value.withResult(result))
}

/**
 * Replace current result with the given exception, and attach the collected descriptors onto it.
 */
fun <A, B> Either<Throwable, ProcessorSuccess<A>>.wrapError(t: Throwable): Either<Throwable, ProcessorSuccess<B>> = when (this) {
    is Left -> {
        // An error without descriptors is replaced by t as is.
        when (this.value) {
            is ProcessorException -> Left(
                    ProcessorException.wrapWithDescriptors(t, this.value.flattenDescriptors())
            )
            else -> Left(t)
        }
    }
    is Right -> Left(ProcessorException.wrapWithDescriptors(t, value.descriptors))
}
//</editor-fold>
