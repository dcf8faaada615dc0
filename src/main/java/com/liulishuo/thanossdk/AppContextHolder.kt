/*
 * Keeps the application context for the whole process; applicationContext stays null until init is
 * called.
 */
package com.liulishuo.thanossdk

import android.content.Context

class AppContextHolder {

    companion object {
        private var mContext: Context? = null

        fun init(context: Context) {
            mContext = context.applicationContext
        }

        val applicationContext: Context?
            get() = mContext
    }
}
