/*
 * Receives X5 initialization results and logs whether the X5 web view core is in use.
 */
package com.liulishuo.kion.teacher.utils.x5

import android.util.Log

import com.tencent.smtt.sdk.QbSdk

internal class X5InitCallback : QbSdk.PreInitCallback {

    override fun onViewInitFinished(isX5: Boolean) {
        Log.d("X5Util", " onViewInitFinished is $isX5")
    }

    override fun onCoreInitFinished() {

    }
}
