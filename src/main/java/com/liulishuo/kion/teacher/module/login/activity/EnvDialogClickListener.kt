/*
 * Opens a dialog listing every AppEnv by its apiMode in values() order, so the index
 * EnvChoiceListener receives matches an env's ordinal; loginActivity stays public because that
 * listener reads it.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.AppEnv
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class EnvDialogClickListener(val loginActivity: LoginActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(loginActivity, R.style.AlertDialogStyleCommon)
        builder.setItems(AppEnv.values().map { env ->
            env.apiMode
        }.toTypedArray(), EnvChoiceListener(this)).create().show()
        ViewEventTracker.reportViewClick(view)
    }
}
