/*
 * Declares an empty internal object with no members.
 */
package com.liulishuo.russell.internal

internal object Singleton {
}
