/*
 * Shows the newest privacy policy in the layout's WebView: initPresenter calls loadPolicy, which
 * subscribes to PrivacyPolicyManager and passes each CheckPrivacyPolicyVo to a
 * PrivacyPolicyConsumer bound to this activity.
 */
package com.liulishuo.kion.teacher.module.login.activity.policy

import android.content.Context
import android.content.Intent
import com.liulishuo.kion.teacher.utils.PrivacyPolicyManager
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import io.reactivex.android.schedulers.AndroidSchedulers

class PrivacyPolicyActivity : BasePolicyActivity() {

    override fun getPage(): UmsPage? {
        return UmsPage.PAGE_PRIVACY
    }

    override fun setupListeners() {
    }

    override fun loadPolicy() {
        // observeOn is needed because the consumer calls findViewById and loads the WebView, which
        // has to happen on the main thread.
        val subscribe = PrivacyPolicyManager.getNewestPrivacyPolicy()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PrivacyPolicyConsumer(this))
        getCompositeDisposable().add(subscribe)
    }

    override fun handleIntent(intent: Intent) {}

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PrivacyPolicyActivity::class.java))

        }
    }

}
