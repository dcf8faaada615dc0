/*
 * Forwards Geetest bind listener callbacks to an optional wrapped listener, so a subclass can
 * override single callbacks and leave the rest to the wrapped one. Event callbacks run the base
 * class version first and then the delegate. Callbacks that return a value prefer the delegate's
 * answer.
 */
package com.liulishuo.russell.geetest

import com.geetest.sdk.Bind.GT3GeetestBindListener
import org.json.JSONObject

/**
 * A delegating [GT3GeetestBindListener] implementation.
 */
open class GeetestBindListenerDelegate(val delegate: GT3GeetestBindListener?) :
  GT3GeetestBindListener() {
  override fun gt3SetIsCustom(): Boolean {
    // With no delegate the base class decides; a delegate's answer, true or false, is used as it
    // is.
    return delegate?.gt3SetIsCustom() ?: super.gt3SetIsCustom()
  }

  override fun gt3DialogReady() {
    super.gt3DialogReady()
    delegate?.gt3DialogReady()
  }

  override fun gt3FirstResult(`object`: JSONObject?) {
    super.gt3FirstResult(`object`)
    delegate?.gt3FirstResult(`object`)
  }

  override fun gt3SecondResult(): Map<String, String>? {
    // A null map from the delegate falls back to the base class result, the same as in
    // gt3CaptchaApi1.
    delegate?.gt3SecondResult()?.let { return it }
    return super.gt3SecondResult()
  }

  override fun gt3DialogSuccessResult(result: String?) {
    super.gt3DialogSuccessResult(result)
    delegate?.gt3DialogSuccessResult(result)
  }

  override fun gt3DialogOnError(error: String?) {
    super.gt3DialogOnError(error)
    delegate?.gt3DialogOnError(error)
  }

  override fun gt3CloseDialog(int: Int) {
    super.gt3CloseDialog(int)
    delegate?.gt3CloseDialog(int)
  }

  override fun gt3GeetestStatisticsJson(`object`: JSONObject?) {
    super.gt3GeetestStatisticsJson(`object`)
    delegate?.gt3GeetestStatisticsJson(`object`)
  }

  override fun gt3CaptchaApi1(): Map<String, String>? {
    delegate?.gt3CaptchaApi1()?.let { return it }
    return super.gt3CaptchaApi1()
  }

  override fun gt3GetDialogResult(result: String?) {
    super.gt3GetDialogResult(result)
    delegate?.gt3GetDialogResult(result)
  }

  override fun gt3GetDialogResult(status: Boolean, result: String?) {
    super.gt3GetDialogResult(status, result)
    delegate?.gt3GetDialogResult(status, result)
  }
}
