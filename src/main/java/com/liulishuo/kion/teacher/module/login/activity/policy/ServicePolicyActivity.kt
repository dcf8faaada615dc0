/*
 * Shows the service agreement: initPresenter calls loadPolicy, which subscribes to
 * PrivacyPolicyManager.getServicePolicy and passes each emitted HTML string to a
 * ServicePolicyConsumer bound to this activity.
 */
package com.liulishuo.kion.teacher.module.login.activity.policy

import android.content.Context
import android.content.Intent
import com.liulishuo.kion.teacher.utils.PrivacyPolicyManager
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import io.reactivex.android.schedulers.AndroidSchedulers

class ServicePolicyActivity : BasePolicyActivity() {

    override fun getPage(): UmsPage? {
        return UmsPage.PAGE_USER_AGREEMENT
    }

    override fun setupListeners() {
    }

    override fun loadPolicy() {

        // Results are observed on the main thread because the consumer touches the WebView, and
        // the disposable is kept in the activity's composite.
        val subscribe = PrivacyPolicyManager.getServicePolicy()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ServicePolicyConsumer(this))
        getCompositeDisposable().add(subscribe)
    }

    override fun handleIntent(intent: Intent) {}

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ServicePolicyActivity::class.java))
        }
    }

}
