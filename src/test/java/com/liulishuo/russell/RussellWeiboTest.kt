package com.liulishuo.russell

import android.app.Activity
import android.content.Context
import android.content.Intent
import backend.AuthServer
import backend.BackendServer
import backend.WeiboOpenApi
import com.liulishuo.russell.api.rxjava2.RxApi
import com.liulishuo.russell.api.rxjava2.RxApiFactory
import com.liulishuo.russell.network.RussellException
import com.liulishuo.russell.okhttp3.OkHttpRussell
import com.liulishuo.russell.weibo.SsoStrategy
import com.liulishuo.russell.weibo.WbCancelled
import com.liulishuo.russell.weibo.WeiboNetworkInput
import com.liulishuo.russell.weibo.activityFactory
import com.liulishuo.share.Device
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RussellWeiboTest {
    private lateinit var server: BackendServer
    private lateinit var rx: RxApi
    private lateinit var host: Activity
    private val android: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = BackendServer.start()
        rx = RxApiFactory.toRxApi(object : Authenticator {
            override val baseURL = System.getProperty(BackendServer.PROPERTY)!!
            override val poolId = "kion-teacher"
            override val network = OkHttpRussell.createLauncher()
            override val Context.deviceId: String get() = "device-1"
        })
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WbSdk.install(host, AuthInfo(host, "sina-key-1", "https://kion.example/weibo", "all"))
    }

    @After
    fun stop() = server.stop()

    private fun <T> subscribe(single: Single<T>) =
        ArrayBlockingQueue<Result<T>>(1).also { q -> single.subscribe({ q.add(Result.success(it)) }, { q.add(Result.failure(it)) }) }

    private fun <T> await(q: ArrayBlockingQueue<Result<T>>): Result<T> = Device.await("a result") { q.poll(10, TimeUnit.MILLISECONDS) }

    private fun rootCause(e: Throwable): Throwable = generateSequence(e) { it.cause }
        .flatMap { sequenceOf(it, (it as? ProcessorException)?.findRootCause()) }.filterNotNull().last()

    /** The Weibo app answers the request; the host activity's onActivityResult hands it to the activity's handler. */
    private fun answer(resultCode: Int, data: Intent?): Intent {
        val request = shadowOf(host).nextStartedActivityForResult
        SsoStrategy.strategy.createHandler(host).authorizeCallBack(request.requestCode, resultCode, data)
        return request.intent
    }

    @Test
    fun signsInWithWeibosTokenAndEndsInTheSdksErrorWhenCancelled() {
        val cancelled = subscribe(rx.toSingle(activityFactory, host, android))
        answer(Activity.RESULT_CANCELED, null)
        assertTrue(rootCause(await(cancelled).exceptionOrNull()!!) === WbCancelled)

        val weibo = server.part(WeiboOpenApi::class.java)
        val signIn = subscribe(rx.toSingle(activityFactory, host, android))
        var uid = ""
        answer(Activity.RESULT_OK, Intent().apply {
            weibo.authorize("sina-key-1", "yan", "f", "https://weibo.example/yan").forEach { (k, v) -> putExtra(k, v); if (k == "uid") uid = v }
        })
        val login = await(signIn).getOrThrow()
        val result = await(subscribe(rx.toSingle(login, WeiboNetworkInput("sina-key-1", true), android))).getOrThrow()
        assertEquals("weibo:$uid", result.login)
        assertTrue(server.part(AuthServer::class.java).isValidAccessToken(result.accessToken))

        // a token Weibo did not issue is refused by the account service
        val forged = subscribe(rx.toSingle(activityFactory, host, android))
        answer(Activity.RESULT_OK, Intent().putExtra("uid", uid).putExtra("access_token", "not-from-weibo").putExtra("expires_in", "3600"))
        val refused = await(subscribe(rx.toSingle(await(forged).getOrThrow(), WeiboNetworkInput("sina-key-1", false), android)))
        assertEquals("INVALID_OAUTH_TOKEN", (rootCause(refused.exceptionOrNull()!!) as RussellException).code)
    }
}
