/*
 * Formats any value as a JSON string using the receiver Gson.
 */
package com.liulishuo.russell.json

import com.google.gson.Gson
import com.liulishuo.russell.Formatter

object GsonSerializer : Formatter<Gson> {
  override fun <T> Gson.format(input: T): String = toJson(input)
}
