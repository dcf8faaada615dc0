/*
 * Builds the debug screen, with a toolbar that shows the current environment and buttons and a
 * switch that are each wired to a listener. Listeners that open other screens are given this
 * activity as their context. The switch reads its state from DebugConfig before its listener is
 * attached.
 */
package com.liulishuo.kion.teacher.module.debug

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.Switch
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity

class DebugActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, DebugActivity::class.java))
        }
    }

    override fun initListeners() {
    }

    override fun initData() {
      // The label is "production" only when AppEnvConfig.isProduction() is true; every other
      // environment shows the second string.
      val env = if (AppEnvConfig.isProduction()) {
            "production"
        } else {
            "stating"
        }
        getToolbarLayout()
          .setLeftBackIcon()
          .setRightTextStyle("Debug")
            .setRightTextWithColor(env, R.color.colorGreen, BehaviorClickListener)
    }
    override fun initView() {
        findViewById<Button>(R.id.btnWebDebug).setOnClickListener(WebDebugClickListener(this))
        findViewById<Button>(R.id.btnChangeEnv).setOnClickListener(ChangeEnvClickListener)
        findViewById<Button>(R.id.btnX5).setOnClickListener(X5ClickListener(this))
        findViewById<Button>(R.id.btnTestJs).setOnClickListener(TestJsClickListener(this))
        // The checked state is set before the listener is attached, so this first assignment does
        // not write back to DebugConfig.
        findViewById<Switch>(R.id.switchLingoWebCache).isChecked = DebugConfig.isLingoWebOfflineCacheEnabled
        findViewById<Switch>(R.id.switchLingoWebCache).setOnCheckedChangeListener(WebCacheCheckListener)
    }

    override fun getLayoutResId(): Int = R.layout.activity_debug

    override fun handleIntent(intent: Intent) {

    }
}
