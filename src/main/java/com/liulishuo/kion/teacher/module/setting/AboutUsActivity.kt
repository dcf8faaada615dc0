package com.liulishuo.kion.teacher.module.setting

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.utils.SpanUtils
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage

class AboutUsActivity : BaseActivity() {

    override fun initToolbar() {
        val toolbarLayout = getToolbarLayout()
        toolbarLayout.setCenterTitle("关于我们")
        toolbarLayout.refreshLayout()
    }

    override fun initView() {
        val processColor = ContextCompat.getColor(this@AboutUsActivity, R.color.colorTextGreen)
        val tvAgreements = findViewById<TextView>(R.id.tvAgreements)
        // Each setForegroundColor and setClickSpan call styles only the segment appended just
        // before it, so the ampersand between the two links stays plain and cannot be clicked.
        SpanUtils.with(tvAgreements)
                .append("《示例®隐私政策》").setForegroundColor(processColor)
                .setClickSpan(PrivacyPolicySpan(this@AboutUsActivity))
                .append("&")
                .append("《示例®服务使用协议》").setForegroundColor(processColor)
                .setClickSpan(UserAgreementSpan(this@AboutUsActivity))
                .create()

        val testEnvStr = if (AppEnvConfig.isProduction()) "" else "(182)"
        val tvCopyright = findViewById<TextView>(R.id.tvCopyright)
        tvCopyright.text = getString(R.string.copyright, "1.7.0", testEnvStr)
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, AboutUsActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {
    }

    override fun handleIntent(intent: Intent) {
    }

    override fun getUmsPage(): UmsPage? = UmsPage.PAGE_ABOUT_US
}
