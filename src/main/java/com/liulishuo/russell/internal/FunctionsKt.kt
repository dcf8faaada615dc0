/*
 * Function composition: andThen runs the receiver and then g, while compose runs g first and then
 * the receiver.
 */
package com.liulishuo.russell.internal

fun <A, B, C> ((A) -> B).andThen(g: (B) -> C): (A) -> C =
  { a: A -> g(invoke(a)) }

fun <A, B, C> ((B) -> C).compose(g: (A) -> B): (A) -> C =
  { a: A -> invoke(g(a)) }
