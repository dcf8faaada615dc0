/*
 * Starts a ZXing QR scan through IntentIntegrator as soon as the activity is created. The
 * scanner's reply arrives in onActivityResult. A scan with contents opens WebViewActivity with
 * that text as its URL and closes this screen. A cancelled scan only shows a toast.
 */
package com.liulishuo.kion.teacher.module.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.zxing.integration.android.IntentIntegrator
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.kion.teacher.utils.ToastUtil

class ZxingToWebActivity:BaseActivity() {


    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context, ZxingToWebActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_zxing_to_web
    }

    override fun initListeners() {
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IntentIntegrator(this).initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null when the request code is not the scanner's, so those
        // results are passed to the superclass.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the scan was cancelled, and the activity stays open on its empty
            // layout.
            if (result.contents == null) {
                ToastUtil.showToast("Cancelled")
            } else {
                Toast.makeText(this, "Scanned: " + result.contents, Toast.LENGTH_LONG).show()
                WebViewActivity.start(this,result.contents)
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleIntent(intent: Intent) {}

}
