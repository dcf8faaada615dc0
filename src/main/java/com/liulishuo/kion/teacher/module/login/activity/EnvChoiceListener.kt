/*
 * Handles a pick in the environment list by closing the dialog, and switches environments only
 * when the pick differs from the current one.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.content.DialogInterface
import com.liulishuo.kion.teacher.basic.AppEnv
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.utils.AppEnvSwitcher

internal class EnvChoiceListener(
    private val dialogListener: EnvDialogClickListener
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        // 环境变更
        if (i != DebugConfig.env.ordinal) {
            // Index i follows AppEnv.values() order, matching the dialog's item order, so picking
            // item 2 selects values()[2].
            DebugConfig.env = AppEnv.values()[i]
            AppEnvSwitcher.onEnvChanged(dialogListener.loginActivity)
        }
    }
}
