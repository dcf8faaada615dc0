/*
 * Internal interface that declares no members, so implementing it adds no behaviour.
 */
package com.liulishuo.russell

internal interface Marker
