/*
 * Bridges an OkHttp Callback to an Either callback that can be detached: disposing the given
 * CompositeDisposable sets ref to null, after which failures are dropped and responses are closed
 * unread.
 */
package com.liulishuo.kion.teacher.module.login.config

import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class RequestCallback(
    val disposables: CompositeDisposable,
    callback: ((Either<Throwable, String?>) -> Unit)
) : Callback {

    /**
     * Volatile because OkHttp calls back on its own threads while disposal may clear this from
     * another.
     */
    @Volatile var ref: ((Either<Throwable, String?>) -> Unit)? = callback

    init {
        val safeRelease = {this.ref = null}
        disposables.addOrRun(safeRelease)
    }

    override fun onFailure(call: Call, e: IOException) {
        ref?.invoke(Left(e))
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is only read while a callback is still attached
        ref?.let { callback ->
            val futureResult = try {
                // string() reads the whole body; any error while reading becomes a Left.
                Right(response.body()?.string())
            } catch (e: Throwable) {
                Left(e)
            }
            callback(futureResult)
        } ?: response.close()
    }

}
