/*
 * Callbacks that receive microsecond timestamps for cold start, finished initialization and
 * activity creation.
 */
package com.liulishuo.thanos.launch.time

interface AppLaunchListener {

    fun onActivityCreated(usec: Long)

    fun onInitializeDone(usec: Long)

    fun onColdLaunchStart(usec: Long)

}
