/*
 * Writes an emitted HTML string into the ServicePolicyActivity's WebView, using the base
 * activity's MIME type and encoding and no base URL.
 */
package com.liulishuo.kion.teacher.module.login.activity.policy

import android.webkit.WebView
import com.liulishuo.kion.teacher.R
import io.reactivex.functions.Consumer

internal class ServicePolicyConsumer(val activity: ServicePolicyActivity) : Consumer<String> {

    override fun accept(content: String) {
        activity.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null, content, activity.mimeType, activity.encoding, null)
    }

}
