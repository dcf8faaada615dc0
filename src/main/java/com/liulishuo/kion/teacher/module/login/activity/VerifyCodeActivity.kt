/*
 * Screen where the user types the SMS verification code for the mobile carried by smsResponse.
 * parseIntent reads that response from the extra written by start and finishes the screen if it is
 * missing. initViews wires CodeInputWatcher to the input, disables retry and starts the countdown.
 * ResendSmsClickListener and the timer get this activity, which exposes startCountdown,
 * requestSmsCode and mRetryBtn to them. verifyCode runs the verify and ping steps on an io thread
 * and returns the result on the main thread.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.login.error.LoginErrorHandler
import com.liulishuo.kion.teacher.module.login.config.RussellConfig
import com.liulishuo.kion.teacher.utils.KeyboardUtil
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import com.liulishuo.russell.ApiConfig
import com.liulishuo.russell.InitiateSms
import com.liulishuo.russell.RespondSMSWithoutCode
import com.liulishuo.russell.smsStep
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap
import com.liulishuo.russell.api.rxjava2.RxApi

// 短信验证码页面
class VerifyCodeActivity : BaseActivity(), ApiConfig by RussellConfig, RxApi {

    private val mShowPhoneTv: TextView by lazy { findViewById<TextView>(R.id.tv_show_phone) }
    private val mCodeEt: EditText by lazy { findViewById<EditText>(R.id.et_verify_code) }
    internal val mRetryBtn: Button by lazy { findViewById<Button>(R.id.btn_retry) }
    /**
     * 60 000 ms in 1 000 ms steps gives 60 ticks; the timer lives as long as the activity and is
     * cancelled in onDestroy.
     */
    private val countDownTimer = RetryCountDownTimer(this, 60 * 1000L, 1000L)

    /**
     * Null until parseIntent fills it; while it is null, verifyCode does nothing.
     */
    internal var smsResponse: RespondSMSWithoutCode? = null

    private val textWatcher = CodeInputWatcher(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_input
    }

    override fun initData() {
    }

    override fun getUmsPage(): UmsPage? {
        return UmsPage.PAGE_VERIFICATION
    }

    override fun initToolbar() {
        getTitleBar().setLeftIconListener {
            showBackConfirmDialog()
        }
    }

    override fun initViews() {
        mCodeEt.addTextChangedListener(textWatcher)
        mShowPhoneTv.text = String.format("已发送至 %s", smsResponse?.mobile)
        // Retry starts disabled while the first countdown runs.
        mRetryBtn.isEnabled = false
        mRetryBtn.setOnClickListener(ResendSmsClickListener(this))
        startCountdown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mCodeEt.requestFocus()
        }
    }

    internal fun startCountdown() {
        // Cancelling first stops any countdown already running before a new one begins.
        countDownTimer.cancel()
        countDownTimer.start()
    }

    /**
     * Reached from the toolbar's left icon; setCancelable(false) blocks the back key and outside
     * taps, so the user must choose leave (DialogConfirmListener) or wait (NoOpDialogListener).
     */
    override fun showBackConfirmDialog() {
        AlertDialog.Builder(this, R.style.DefaultSimpleDialog)
            .setCancelable(false)
            .setMessage(R.string.login_verification_code_back_tip)
            .setPositiveButton(
                R.string.login_verification_code_back,
                DialogConfirmListener(this)
            )
            .setNegativeButton(
                R.string.login_verification_code_wait,
                NoOpDialogListener
            )
            .show()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so a gesture triggers at most one hide; the event still
        // goes to super, so taps reach their views.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideCodeInput(mCodeEt, ev)) {
                KeyboardUtil.hideKeyboard(mCodeEt)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun parseIntent(intent: Intent) {
        // The safe cast gives null both when the extra is absent and when it holds another
        // Parcelable type.
        smsResponse = intent.getParcelableExtra<Parcelable>(EXTRA_RESPONSE) as? RespondSMSWithoutCode
        if (smsResponse == null) {
            // 隐患数据收集
            CrashReport.postCatchedException(RuntimeException("Hidden issue appear"))
            // A missing response is reported to CrashReport before the screen closes.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }

    private fun isTouchOutsideCodeInput(codeInput: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        codeInput.getLocationInWindow(location)
        // Bounds are exclusive: an input at x 100 with width 200 contains x 150 but not x 100 or x
        // 300.
        return !(event.x > location[0] && event.x < location[0] + codeInput.width
                && event.y > location[1] && event.y < location[1] + codeInput.height)
    }


    companion object {
        /**
         * Key shared by start and parseIntent.
         */
        private const val EXTRA_RESPONSE = "arg0"
        fun start(activity: Activity, response: RespondSMSWithoutCode) {
            val intent = Intent(activity, VerifyCodeActivity::class.java).apply {
                putExtra(EXTRA_RESPONSE, response)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Pairs the pending SMS response with the typed code as the input to VerifyCodeFunction.
     */
    data class VerifyCodeRequest(val next: RespondSMSWithoutCode, val code: String)

    internal fun requestSmsCode(mobile: String): Single<RespondSMSWithoutCode> {
        /**
         * Sends a new SMS to the mobile, passing false as the second InitiateSms argument;
         * LogErrorConsumer logs errors before the subscriber sees them, on the main thread.
         */
        return toSingle(smsStep.build(), InitiateSms(mobile, false), this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(LogErrorConsumer)
    }

    internal fun trackInputSmsCode(sms: String? = null) {
        // The result key is added only for a non-empty code, so a call with no argument tracks an
        // empty map.
        trackAction(UmsAction.INPUT_SMS_CODE, LinkedHashMap<String, String>().apply {
            if (!sms.isNullOrEmpty()) {
                put("result", sms)
            }
        })
    }

    internal fun verifyCode(verifyCode: String) {
        // The code is checked by VerifyCodeFunction and then PingFunction on an io thread;
        // VerifyFailureConsumer sees errors first, and PingResponseConsumer or ErrorToastConsumer
        // handles the result on the main thread.
        smsResponse?.let { data ->
            io.reactivex.Observable.just(VerifyCodeRequest(data, verifyCode))
                .flatMap(VerifyCodeFunction(this))
                .flatMap(PingFunction)
                .doOnError(VerifyFailureConsumer(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PingResponseConsumer(this), LoginErrorHandler.ErrorToastConsumer())
        }
    }
}
