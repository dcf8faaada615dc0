/*
 * Reads the asset at the path given to the constructor as one string when used as an RxJava map
 * function; the mapped value itself is ignored.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.teacher.BaseApplication
import io.reactivex.functions.Function

/**
 * 读取asset下的文件, 返回文件内容
 */
internal class AssetTextReader(private val filePath: String) : Function<String, String> {
  override fun apply(it: String): String {
    return BaseApplication.application.assets.open(filePath).bufferedReader().use { it.readText() }
  }
}
