/*
 * Starts X5 web environment setup, with results reported to X5InitCallback.
 */
package com.liulishuo.kion.teacher.utils.x5

import android.content.Context

import com.tencent.smtt.sdk.QbSdk

object X5Initializer {

    fun init(context: Context) {
        val cb = X5InitCallback();
        QbSdk.initX5Environment(context, cb);
    }
}
