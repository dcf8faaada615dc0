package com.liulishuo.russell

import android.content.Context
import backend.AuthServer
import backend.BackendServer
import com.liulishuo.russell.api.rxjava2.RxApi
import com.liulishuo.russell.okhttp3.OkHttpRussell
import com.liulishuo.share.Device
import org.robolectric.RuntimeEnvironment

/** The login SDK's config pointed at the backend stand-in (its URL is in System property BackendServer.PROPERTY). */
fun standInAuthenticator(): Authenticator = object : Authenticator {
    override val baseURL = System.getProperty(BackendServer.PROPERTY)!!
    override val poolId = "kion-teacher"
    override val network = OkHttpRussell.createLauncher()
    override val Context.deviceId: String get() = "device-1"
}

/**
 * Signs in by SMS code: asks for a code for the mobile and sends the one the auth stand-in sent. Waits with
 * the main looper running, where a config such as the app's hands its results over.
 */
fun RxApi.smsSignIn(auth: AuthServer, mobile: String): AuthenticationResult {
    val android = RuntimeEnvironment.getApplication()
    val respond = Device.await(toSingle(smsStep.build(), InitiateSms(mobile, false), android))
    return Device.await(toSingle(respond.build(), auth.lastCode(mobile)!!, android))
}

/** The innermost cause of an error the SDK handed on, looking through its ProcessorException wrappers. */
fun rootCause(e: Throwable): Throwable = generateSequence(e) { it.cause }
    .flatMap { sequenceOf(it, (it as? ProcessorException)?.findRootCause()) }.filterNotNull().last()
