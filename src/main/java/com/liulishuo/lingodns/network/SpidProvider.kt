/*
 * Contract for supplying a spid string once init has been called with a Context.
 */
package com.liulishuo.lingodns.network

import android.content.Context

interface SpidProvider {
  val spid:String
  fun init(context: Context)
}
