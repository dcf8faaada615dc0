package com.liulishuo.kion.teacher.module.login.activity.policy

import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity

abstract class BasePolicyActivity: BaseActivity(){

    /**
     * The MIME type carries the same charset as encoding, so both arguments to
     * loadDataWithBaseURL agree. The HTML is given as it is, so '%' and '#' in it stay text.
     */
    val mimeType = "text/html; charset=UTF-8"
    val encoding = "UTF-8"

    override fun initPresenter() {
        loadPolicy()
    }

    protected abstract fun loadPolicy()

    override fun getLayoutId(): Int {
        return R.layout.activity_policy
    }


}
