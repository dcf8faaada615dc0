/*
 * Collects a phone number and asks the backend to send an SMS verification code to it. Typing
 * enables the commit button once the text is long enough, a click builds an SMS request, and a
 * successful reply opens VerifyCodeActivity with the result. The activity passes itself to the
 * request as its AuthConfig, forwarding each setting to LoginConfig. A touch that starts outside
 * the input hides the keyboard.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.customview.ClearEditText
import com.liulishuo.kion.teacher.module.login.config.LoginConfig
import com.liulishuo.kion.teacher.module.login.util.error.SmsErrorSubscriber
import com.liulishuo.kion.teacher.module.web.WebUrl
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.kion.teacher.util.KeyboardUtils
import com.liulishuo.kion.teacher.util.Logger
import com.liulishuo.russell.AuthConfig
import com.liulishuo.russell.SmsRequest
import com.liulishuo.russell.SmsRequestProcessor
import com.liulishuo.russell.api.rxjava2.RxJava2Api
import com.liulishuo.russell.network.NetworkClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PhoneInputActivity : BaseActivity(), RxJava2Api, AuthConfig {
  private val config = LoginConfig

  /**
   * Lazy views are looked up on first access, so they must not be read before the layout is set.
   */
  private val mPhoneEt by lazy { findViewById<ClearEditText>(R.id.et_phone) }

  private val mCommitBtn by lazy { findViewById<Button>(R.id.btn_commit) }

  private val mUserRuleTv by lazy { findViewById<TextView>(R.id.tv_user_rule) }

  override fun handleIntent(intent: Intent) {
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_phone_input
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun initView() {
  }

  override fun initListener() {
    mPhoneEt.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // A null text counts as empty; 10 characters leaves the button disabled and 11 or more
        // enables it.
        mCommitBtn.isEnabled = s != null && s.length >= 11
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })

    mCommitBtn.setOnClickListener {
      requestSmsCode(mPhoneEt.text.toString())
    }

    mUserRuleTv.setOnClickListener {
      WebViewActivity.start(this, WebUrl.urlOf(WebUrl.Invalid))
    }

    findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
      WebViewActivity.start(this, WebUrl.urlOf(WebUrl.UserAgreement))
    }
  }

  override fun initData() {
  }

  // Hides the keyboard when a touch starts outside the phone input.
  override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    // The check runs only on ACTION_DOWN, so a gesture hides the keyboard once, at its start.
    if (event != null
        && event.action == MotionEvent.ACTION_DOWN
        && isTouchOutside(mPhoneEt, event)) {
      KeyboardUtils.hideSoftInput(mPhoneEt)
    }
    // The event is always passed on, so hiding the keyboard never swallows the touch.
    return super.dispatchTouchEvent(event)
  }

  private fun isTouchOutside(view: View, event: MotionEvent): Boolean {
    val location = IntArray(2)
    view.getLocationInWindow(location)
    // Both sides are window coordinates. The bounds are strict, so for a view at (100, 200) sized
    // 300 by 50, a touch at (150, 220) is inside, while (100, 220), on the left edge, counts as
    // outside.
    return !(event.x > location[0] && event.x < location[0] + view.width
        && event.y > location[1] && event.y < location[1] + view.height)
  }

  private fun requestSmsCode(phoneNo: String) {
    // The activity itself is the AuthConfig handed to the request.
    SmsRequestProcessor.builder().build().processAsSingle(SmsRequest(phoneNo, false), this)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(SmsErrorLogger)
        .subscribe({
          VerifyCodeActivity.start(this, it)
        }, SmsErrorSubscriber())
  }

  override fun getBaseURL() = config.getBaseURL()

  override fun getClientPlatform(): String = config.getClientPlatform()

  /**
   * Inside run, this@getDeviceId is the Context receiver, so LoginConfig's own extension is called
   * on it.
   */
  override fun Context.getDeviceId(): String = config.run { this@getDeviceId.getDeviceId() }

  override fun getNetwork(): NetworkClient = config.getNetwork()

  override fun getPoolId(): String = config.getPoolId()



  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, PhoneInputActivity::class.java))
    }
  }

  /**
   * Only writes the error's localized message to the log.
   */
  private object SmsErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
      Logger.error("PhoneInputActivity", "获取验证码出错", t.localizedMessage)
    }
  }
}
