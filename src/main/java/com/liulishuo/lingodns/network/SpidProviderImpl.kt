/*
 * Reads spid from the NetworkManager singleton. init sets up that manager and registers
 * NetworkStateReceiver with the same context.
 */
package com.liulishuo.lingodns.network

import android.content.Context

class SpidProviderImpl : SpidProvider {

  override val spid: String
    get() {
      return NetworkManager.getInstance().spid
    }

  override fun init(context: Context) {
    NetworkManager.init(context)
    NetworkStateReceiver.register(context)
  }


}
