/*
 * A marker interface with no members; it is the receiver type that the apply extension accepts.
 */
package com.liulishuo.russell.internal

interface Receiver
