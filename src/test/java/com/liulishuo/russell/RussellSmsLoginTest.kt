/*
 * Exercises SMS-code sign-in and token refresh against a backend server started before each test.
 * Asking for a code with InitiateSms yields a RespondSMSWithoutCode holding the session, and the
 * auth server records the code it sent. The test sends that code back through the session's
 * processor to get an AuthenticationResult. Refresh goes through the authenticator's renew
 * callback, and one test runs the same request step through the RxJava 1, coroutine and generic
 * runners.
 */
package com.liulishuo.russell

import android.content.Context
import backend.AuthServer
import backend.BackendServer
import com.liulishuo.russell.api.coroutine.toCoroutineApi
import com.liulishuo.russell.api.generic.genericApi1
import com.liulishuo.russell.api.rxjava1.toRxAuthClient
import com.liulishuo.russell.api.rxjava2.RxApiFactory
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RussellException
import com.liulishuo.share.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RussellSmsLoginTest {

    private lateinit var server: BackendServer
    private lateinit var auth: AuthServer
    private lateinit var authenticator: Authenticator
    private val android: Context get() = RuntimeEnvironment.getApplication()
    private val mobile = "13800138000"

    @Before
    fun start() {
        server = BackendServer.start()
        auth = server.part(AuthServer::class.java)
        // the SDK's own config: its base URL points at the stand-in
        authenticator = standInAuthenticator()
    }

    @After
    fun stop() = server.stop()

    private fun requestCode(): RespondSMSWithoutCode =
        RxApiFactory.toRxApi(authenticator).toSingle(smsStep.build(), InitiateSms(mobile, false), android).blockingGet()

    /**
     * respond.build() turns the session from requestCode into a processor whose input is the code;
     * blockingGet rethrows any error on the test thread.
     */
    private fun signIn(respond: RespondSMSWithoutCode, code: String): AuthenticationResult =
        RxApiFactory.toRxApi(authenticator).toSingle(respond.build(), code, android).blockingGet()

    @Test
    fun requestsAnSmsCodeForTheMobile() {
        val respond = requestCode()

        assertEquals(mobile, respond.mobile)
        assertFalse(respond.isSignUp)
        assertTrue(respond.session.isNotEmpty())
        assertTrue(auth.lastCode(mobile)!!.matches(Regex("\\d{6}")))
    }

    @Test
    fun signsInWithTheSmsCodeAndRefusesAWrongOne() {
        val respond = requestCode()
        val code = auth.lastCode(mobile)!!

        // Picks a six-digit code that cannot equal the real one: if the real code is 000000 the
        // wrong one is 111111, otherwise 000000.
        val wrong = if (code == "000000") "111111" else "000000"
        try {
            // through the builder's error-handling chain, which logs and passes the error on
            RxApiFactory.toRxApi(authenticator).toSingle(respond(true), wrong, android).blockingGet()
            fail("a wrong code signed in")
        } catch (e: Throwable) {
            // rootCause unwraps the layers the Rx chain and ProcessorException add, so the code
            // compared is the server's.
            assertEquals(AuthServer.WRONG_CODE, (rootCause(e) as RussellException).code)
        }
        // The log line is looked up under the session's tag, showing that the chain logged the
        // error it passed on.
        assertTrue(ShadowLog.getLogsForTag(respond.tag).any { it.msg == "russell error ${AuthServer.WRONG_CODE}: wrong sms code" })

        val result = signIn(respond, code)
        assertTrue(auth.isValidAccessToken(result.accessToken))
        assertTrue(result.refreshToken!!.isNotEmpty())
        assertTrue(result.expiresAtSec!!.toLong() > System.currentTimeMillis() / 1000)
        assertEquals(mobile, result.login)
    }

    private fun renew(access: String, refresh: String): Either<Throwable, AuthenticationResult> {
        val results = ArrayBlockingQueue<Either<Throwable, AuthenticationResult>>(1)
        // renew is a Context extension declared on Authenticator, so with brings it into scope; a
        // queue of capacity one holds the single result.
        with(authenticator) { android.renew(access, refresh) { results.add(it) } }
        // the result is handed over on the main thread
        return Device.await("the refresh result") { results.poll() }
    }

    @Test
    fun refreshesTheTokenOnceAndRefusesUnknownOrExpiredOnes() {
        signIn(requestCode(), auth.lastCode(mobile)!!)
        val first = signIn(requestCode(), auth.lastCode(mobile)!!)

        val renewed = (renew(first.accessToken!!, first.refreshToken!!) as Right).value
        assertTrue(auth.isValidAccessToken(renewed.accessToken))
        // Refresh replaces the pair: the old access token stops being valid and a different
        // refresh token is issued.
        assertFalse(auth.isValidAccessToken(first.accessToken))
        assertNotEquals(first.refreshToken, renewed.refreshToken)

        // a used refresh token is unknown now
        val reused = renew(first.accessToken!!, first.refreshToken!!) as Left
        assertEquals("INVALID_REFRESH_TOKEN", (rootCause(reused.value) as RussellException).code)

        // Moving the auth server's clock forward by the whole refresh lifetime makes the freshly
        // issued refresh token expire.
        auth.advanceClock(AuthServer.REFRESH_TTL_SEC)
        val expired = renew(renewed.accessToken!!, renewed.refreshToken!!) as Left
        assertEquals("REFRESH_TOKEN_EXPIRED", (rootCause(expired.value) as RussellException).code)
    }

    @Test
    fun eachRunnerOfTheSdkRequestsTheCode() {
        val processor = smsStep.build()
        val input = InitiateSms(mobile, false)

        val rx1 = with(authenticator.toRxAuthClient()) { processor.processValue(input, android).toBlocking().value() }
        assertEquals(mobile, rx1.mobile)

        val coroutine = runBlocking {
            authenticator.toCoroutineApi().processAwait<ProcessorDescriptor, InitiateSms, RespondSMSWithoutCode>(processor, input, android)
        }
        assertEquals(mobile, coroutine.mobile)
        assertNotEquals(rx1.session, coroutine.session)
        // the disposable handed to before cancels the running process
        var cancelled = false
        // This processor never answers; the function it returns is its cancel action, which only
        // sets the flag.
        val pending = Processor.create<InitiateSms, RespondSMSWithoutCode> { _, _, _, _ -> { cancelled = true } }
        var cancel: () -> Unit = {}
        // With Dispatchers.Unconfined the coroutine runs on this thread up to its first suspension
        // before launch returns; that is how cancel is set before the next line calls it.
        GlobalScope.launch(Dispatchers.Unconfined) {
            authenticator.toCoroutineApi().processAwait<ProcessorDescriptor, InitiateSms, RespondSMSWithoutCode>(pending, input, android) { cancel = this }
        }
        cancel()
        assertTrue(cancelled)

        val generic = ArrayBlockingQueue<Either<Throwable, RespondSMSWithoutCode>>(1)
        processor.genericApi1(authenticator) { generic.add(it) }.step1(input, android)
        // A plain timed poll, so the main looper is not idled here; a timeout leaves null, which
        // fails the cast.
        val viaGeneric = (generic.poll(10, TimeUnit.SECONDS) as Right).value
        assertEquals(mobile, viaGeneric.mobile)
        // the last session sent is the one the code belongs to
        assertTrue(signIn(viaGeneric, auth.lastCode(mobile)!!).accessToken!!.isNotEmpty())
    }
}
