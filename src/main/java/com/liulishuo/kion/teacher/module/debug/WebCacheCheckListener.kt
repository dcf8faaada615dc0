/*
 * Copies each switch toggle straight into DebugConfig's offline cache flag, without confirmation
 * or click tracking.
 */
package com.liulishuo.kion.teacher.module.debug

import android.widget.CompoundButton
import com.liulishuo.kion.teacher.basic.DebugConfig

internal object WebCacheCheckListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        DebugConfig.isLingoWebOfflineCacheEnabled = isChecked
    }
}
