/*
 * Checks the About screen's version line and its two policy links, then what each policy screen
 * loads into its web view. The privacy text comes from a bundled JSON asset until a newer policy
 * is written to the default preferences under "NewestPrivacyPolicy". The service text comes from a
 * bundled HTML asset. shown() builds a fresh policy screen on every call, so the second privacy
 * read picks up the value stored between the two reads.
 */
package com.liulishuo.kion.teacher.module.setting

import android.app.Activity
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.module.login.activity.policy.PrivacyPolicyActivity
import com.liulishuo.kion.teacher.module.login.activity.policy.ServicePolicyActivity
import com.liulishuo.share.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The text the policy screen opened by this intent shows. */
    private fun shown(type: Class<out Activity>): String {
        // Built with no intent extras, so the screen chooses its text by itself.
        val screen = Robolectric.buildActivity(type).setup().get()
        // Waits until the web view has been given data through loadDataWithBaseURL, and returns
        // that data.
        return Device.await("the policy text") { shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data }
    }

    @Test
    fun aboutShowsTheVersionAndItsLinksOpenThePoliciesWhichShowTheirText() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("版本 1.7.0(182)", about.findViewById<TextView>(R.id.tvCopyright).text.toString())
        val links = about.findViewById<TextView>(R.id.tvAgreements)
        val spans = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // On this screen the order is privacy first and service second, the reverse of the login
        // agreement's spans.
        assertEquals(2, spans.size)
        spans[0].onClick(links)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        spans[1].onClick(links)
        assertEquals(ServicePolicyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the privacy policy comes from the bundled asset until a newer one is cached
        val asset = app.assets.open("config/privacy_policy.json").reader().readText()
        // The expected text is the "content" string nested under "content" in the asset.
        assertEquals(org.json.JSONObject(asset).getJSONObject("content").getString("content"), shown(PrivacyPolicyActivity::class.java))
        // commit() writes synchronously, so the next screen built reads the newer policy.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NewestPrivacyPolicy",
            """{"needUpdate":true,"content":{"content":"<p>policy v2</p>","version":2},"hasAgreedPrivacy":true}""").commit()
        assertEquals("<p>policy v2</p>", shown(PrivacyPolicyActivity::class.java))

        assertEquals(app.assets.open("config/service_policy.html").reader().readText(), shown(ServicePolicyActivity::class.java))
    }
}
