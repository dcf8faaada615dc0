/*
 * A memberless singleton whose only distinguishing property is its identity.
 */
package com.liulishuo.russell.internal

internal object DisposedMarker
