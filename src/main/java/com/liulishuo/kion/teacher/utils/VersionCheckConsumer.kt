/*
 * Turns the server's update strategy into a prompt on the main thread. NONE does nothing and
 * FORCED always prompts. USER_DETERMINED prompts only when the offered version is newer than the
 * last one shown or two days have passed, and then records that version and time.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import com.liulishuo.kion.teacher.entity.server.home.UpdateStrategy
import com.liulishuo.kion.teacher.entity.server.home.VersionCheckResponse
import com.liulishuo.kion.teacher.utils.AppUpdateManager.KEY_LAST_SHOW_TIME
import com.liulishuo.kion.teacher.utils.AppUpdateManager.KEY_LAST_SHOW_VERSION
import io.reactivex.functions.Consumer

/**
 * App版本更新接口请求后UI处理
 *
 */
internal class VersionCheckConsumer(private val context: Context) : Consumer<VersionCheckResponse> {
    override fun accept(t: VersionCheckResponse) {
        val updateStrategy = t.updateStrategy
        if (updateStrategy == UpdateStrategy.NONE.value) {//不更新
            return
        }
        // A strategy that matches none of the three known values falls through both branches and
        // shows nothing.
        val unforced = updateStrategy == UpdateStrategy.USER_DETERMINED.value//可选更新
        if (unforced) {
            val lastVersion = AppUpdateManager.getPreferences(context).getString(KEY_LAST_SHOW_VERSION, "")//获得SharedPreferences中存储的上次展示更新的版本号
            val lastShowTime = AppUpdateManager.getPreferences(context).getLong(KEY_LAST_SHOW_TIME, 0)//获得SharedPreferences中存储的上次展示时间
            val compareResult = VersionComparator.compareVersions(t.app.version, lastVersion ?: "")//比较升级version与上次的不同
            // 1000 * 60 * 60 * 24 * 2 is 172,800,000 ms, which fits in an Int; with no stored time
            // the default 0 makes the gap huge, so the first optional prompt always shows.
            val isTimeout = (System.currentTimeMillis() - lastShowTime) > 1000 * 60 * 60 * 24 * 2//时间间隔超过两天
            if ((compareResult > 0) || isTimeout) {//升级version比上次的高或者间隔超过两天
                AppUpdateManager.showUpdateDialog(context, true, t)//展示更新dialog
                // The record is written when the prompt is shown, whatever the user then chooses,
                // so a cancelled prompt still starts the two-day wait.
                AppUpdateManager.getPreferences(context)
                        .edit()
                        .putString(KEY_LAST_SHOW_VERSION, t.app.version)//存储在SharedPreferences
                        .putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis())//存储时间
                        .apply()
            }
        } else if (updateStrategy == UpdateStrategy.FORCED.value) {//强制更新
            AppUpdateManager.showUpdateDialog(context, false, t)
        }
    }

}
