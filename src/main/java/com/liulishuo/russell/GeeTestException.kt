/*
 * Exception carrying a Geetest failure message, which may be null.
 */
package com.liulishuo.russell

class GeeTestException(msg: String?) : Exception(msg)
