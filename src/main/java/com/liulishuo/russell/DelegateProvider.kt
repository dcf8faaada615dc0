/*
 * Gives implementers one read-only delegate of type A to forward to.
 */
package com.liulishuo.russell

interface DelegateProvider<A> {
    val delegate: A
}
