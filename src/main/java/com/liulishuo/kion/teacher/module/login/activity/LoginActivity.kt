/*
 * Phone-number entry screen that starts SMS login, taking its API settings from RussellConfig
 * through delegation and its request methods from RxApi. initViews attaches listeners to the phone
 * field, agreement checkbox, agreement links and commit button. The commit button is enabled only
 * while the phone field has text, rechecked on every resume. requestVerifyCode sends the SMS
 * initiation request, and its subscription joins the base activity's composite disposable, which
 * is re-armed with a privacy-policy update request each time it is cleared.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.customview.ClearEditText
import com.liulishuo.kion.teacher.customview.common.CommonPressTextView
import com.liulishuo.kion.teacher.module.login.config.RussellConfig
import com.liulishuo.kion.teacher.net.error.RxErrorProcessor
import com.liulishuo.kion.teacher.utils.PrivacyPolicyManager
import com.liulishuo.kion.teacher.utils.SpanUtils
import com.liulishuo.kion.teacher.utils.span.touch.LayoutAdjuster
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import com.liulishuo.russell.ApiConfig
import com.liulishuo.russell.InitiateSms
import com.liulishuo.russell.smsStep
import com.liulishuo.russell.api.rxjava2.RxApi
import io.reactivex.android.schedulers.AndroidSchedulers

class LoginActivity : BaseActivity(), ApiConfig by RussellConfig, RxApi {

    companion object {

        fun startLogin(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Makes the login screen the only activity in a fresh task, dropping whatever was stacked
         * in the old one; NEW_TASK also allows starting it from a non-activity context.
         */
        fun startLoginClearTask(context: Context) {
            val intent = Intent(context, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        }

    }

    override fun getUmsPage(): UmsPage? = UmsPage.PAGE_INPUT_PHONE

    /**
     * Hands the just-cleared composite to PrivacyPolicyManager.requestPolicyUpdateOnly after every
     * clear, so the policy update is requested again after each cleanup.
     */
    override fun clearDisposables() {
        super.clearDisposables()
        PrivacyPolicyManager.requestPolicyUpdateOnly(getCompositeDisposable())
    }

    override fun setupToolbar() {
        val layout = getToolbarLayout()
        layout.setLeftBackIcon()
        // Outside production, show the current API mode in the toolbar
        if (!AppEnvConfig.isProduction()) {
            layout.setRightTextWithColor(
                rightText = DebugConfig.env.apiMode,
                colorResId = R.color.colorGreen,
                listener = EnvDialogClickListener(this)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_login

    override fun handleIntent(intent: Intent) = Unit

    override fun initViews() {
        val container = findViewById<ConstraintLayout>(R.id.containerLayout)
        LayoutAdjuster.adjust(container)
        findViewById<ClearEditText>(R.id.etPhoneNumber).addTextChangedListener(
            LoginTextWatcher(
                this
            )
        )
        findViewById<CheckBox>(R.id.checkboxAgree).setOnCheckedChangeListener(
            AgreeCheckedListener(
                this
            )
        )
        val textHighlightColor = ContextCompat.getColor(this, R.color.colorTextGreen)

        // Builds the agreement sentence in which only the two document titles are bold,
        // highlighted and clickable; each setBold, setForegroundColor and setClickSpan call styles
        // the text appended just before it.
        SpanUtils.with(findViewById(R.id.tvAgreement))
            .append("我已阅读并同意 ")
            .append("服务使用协议")
            .setBold()
            .setForegroundColor(textHighlightColor)
            .setClickSpan(UserAgreementSpan(this))
            .append(" 和 ")
            .append("隐私政策")
            .setBold().setForegroundColor(textHighlightColor)
            .setClickSpan(PrivacyPolicySpan(this))
            .create()
        findViewById<CommonPressTextView>(R.id.tvCommit).setOnClickListener(
            GetSmsCodeClickListener(
                this
            )
        )
    }

    /**
     * The button is enabled by any non-empty text, with no length or format check: "1" enables it,
     * and an empty field disables it.
     */
    fun updateCommitButton() {
        val commitButton = findViewById<CommonPressTextView>(R.id.tvCommit)
        val phoneEdit = findViewById<ClearEditText>(R.id.etPhoneNumber)
        commitButton.isEnabled = phoneEdit.text.isNotEmpty()
    }

    /**
     * Rechecks on return so the button matches text that was restored or changed while the screen
     * was hidden.
     */
    override fun onResume() {
        super.onResume()
        updateCommitButton()
    }


    /**
     * 获取验证码
     */
    internal fun requestVerifyCode() {
        val commitButton = findViewById<CommonPressTextView>(R.id.tvCommit)
        // Disabled before sending so repeated taps cannot start parallel requests; this method
        // never re-enables it, though updateCommitButton on the next resume does.
        commitButton.isEnabled = false
        val loginStep = smsStep.build()
        val etPhone = findViewById<ClearEditText>(R.id.etPhoneNumber)
        val phone = etPhone.text.toString()
        // The phone text goes into InitiateSms along with a false flag. Errors first pass through
        // RxErrorProcessor, then results switch to the main thread, so both consumers can touch
        // views. Adding the subscription to the composite ties its lifetime to the activity's
        // disposal.
        getCompositeDisposable().add(
            toSingle(loginStep, InitiateSms(phone, false), this)
                .compose(RxErrorProcessor.errorHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ShowErrorConsumer(this))
                .subscribe(NavigateToVerifyConsumer(this))
        )
    }
}
