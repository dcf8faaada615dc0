package com.liulishuo.share

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.liulishuo.share.c.ShareCallback
import com.liulishuo.share.model.LoginListener
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import io.reactivex.Single
import java.util.concurrent.ArrayBlockingQueue

/** Plays the phone's part for the share tests: installed apps, WeChat's answers, waiting. */
object Device {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun register() = ShareConfig.getInstance().register(app, "wx-app-1", "wx-secret-1", "qq-app-1", "sina-key-1")

    /** An installed app; WeChat with its real signing certificate, which the WeChat SDK checks. */
    fun install(packageName: String) {
        val info = PackageInfo().apply { this.packageName = packageName }
        if (packageName == "com.tencent.mm") {
            val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            field.isAccessible = true
            info.signatures = arrayOf(Signature(field.get(null) as String))
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    fun <T : Any> await(what: String, probe: () -> T?): T {
        // a deadline, not a count of tries: on a loaded machine the background work takes longer
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            probe()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
        throw AssertionError()
    }

    /** The single's value (or its error, thrown), waited for while the main looper runs, where its work may be posted. */
    fun <T : Any> await(single: Single<T>): T {
        val answer = ArrayBlockingQueue<Any>(1)
        single.subscribe({ answer.add(it) }, { answer.add(it) })
        val result = await("an answer") { answer.poll() }
        if (result is Throwable) throw result
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** Waits for a condition that work on other threads makes true, without running the main looper. */
    fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** The next request the app sent to WeChat (an activity started towards com.tencent.mm). */
    fun awaitWeChatRequest(): Intent = await("a request to WeChat") {
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == "com.tencent.mm" }
    }

    /**
     * Waits until the share result receiver of this share's manager listens on the local broadcast
     * (the manager registers it on its share thread after the request went out). LocalBroadcastManager is
     * one per process: receivers of earlier shares that got no answer are still there and must not count.
     */
    fun awaitShareReceiver(manager: ShareCallback) = await("a share receiver") {
        val field = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
        val map = field.get(LocalBroadcastManager.getInstance(app)) as Map<*, *>
        // the share thread registers under this lock
        val receivers = synchronized(map) { map.keys.toList() }
        receivers.firstOrNull {
            it?.javaClass?.simpleName == "ShareCallbackReceiver" &&
                it.javaClass.getDeclaredField("callback").apply { isAccessible = true }.get(it) === manager
        }
    }

    /** What WeChat does after a request: send its response to <package>.wxapi.WXEntryActivity. */
    fun answerFromWeChat(resp: BaseResp): Activity {
        val bundle = Bundle().also { resp.toBundle(it) }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=wx-app-1"
            token = "com.tencent.mm.openapi.token"
            this.bundle = bundle
        })
        val intent = shadowOf(app).nextStartedActivity
        val entry = app.packageManager.getActivityInfo(intent.component!!, 0)
        @Suppress("UNCHECKED_CAST")
        val target = Class.forName(entry.targetActivity ?: entry.name) as Class<Activity>
        return Robolectric.buildActivity(target, intent).setup().get()
    }

    class Results : ShareCallback, LoginListener {
        val events = mutableListOf<String>()
        var user: HashMap<String, Any>? = null
        var error: Exception? = null
        override fun onSuccess(requestCode: Int) { events += "success $requestCode" }
        override fun onCancel(requestCode: Int) { events += "cancel $requestCode" }
        override fun onError(requestCode: Int, e: Exception) { error = e; events += "error $requestCode" }
        override fun onSuccess(userInfo: HashMap<String, Any>) { user = userInfo; events += "login" }
        override fun onCancel() { events += "login cancel" }
        override fun onError() { events += "login error" }
    }
}
