/*
 * Defines one shared exception instance that signals a cancelled Weibo authorization.
 */
package com.liulishuo.russell.weibo

import com.liulishuo.russell.Marker

object WbCancelled: Exception("Weibo authorization is cancelled"), Marker
