/*
 * Checks that SpidProviderImpl takes its spid from the TelephonyManager network operator at init,
 * and reads it again when a connectivity broadcast arrives.
 */
package com.liulishuo.lingodns

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import com.liulishuo.lingodns.network.SpidProviderImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SpidProviderTest {

    @Test
    fun spidIsTheNetworkOperatorAndFollowsConnectivityChanges() {
        val context = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setNetworkOperator("46000")
        val provider = SpidProviderImpl()
        provider.init(context)
        assertEquals("46000", provider.spid)

        telephony.setNetworkOperator("46011")
        // CONNECTIVITY_ACTION is deprecated, so the warning is suppressed. It is the broadcast the
        // provider is shown to react to.
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcast receivers run on the main looper, so the looper is idled before the new
        // operator is checked.
        ShadowLooper.idleMainLooper()
        assertEquals("46011", provider.spid)
    }
}
