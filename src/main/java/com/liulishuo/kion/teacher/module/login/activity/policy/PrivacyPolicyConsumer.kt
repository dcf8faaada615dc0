/*
 * Loads the HTML text nested in a CheckPrivacyPolicyVo into the activity's WebView.
 */
package com.liulishuo.kion.teacher.module.login.activity.policy

import android.webkit.WebView
import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.R
import io.reactivex.functions.Consumer

internal class PrivacyPolicyConsumer(val activity: PrivacyPolicyActivity) : Consumer<CheckPrivacyPolicyVo> {

    override fun accept(vo: CheckPrivacyPolicyVo) {
        // If vo.content or its content is null, nothing is loaded and the WebView keeps what it
        // showed; both URL arguments are null, so no base URL is given.
        val content = vo.content?.content
        content?.let {
            activity.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                    null, it, activity.mimeType, activity.encoding, null)
        }
    }

}
