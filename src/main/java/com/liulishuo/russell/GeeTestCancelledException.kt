/*
 * Exception for a cancelled Geetest dialog, keeping the close code.
 */
package com.liulishuo.russell

class GeeTestCancelledException(val code: Int) : Exception(), Marker
