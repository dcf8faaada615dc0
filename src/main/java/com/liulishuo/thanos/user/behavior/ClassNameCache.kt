/*
 * An LruCache that computes a class's canonicalName on a cache miss.
 */
package com.liulishuo.thanos.user.behavior

import android.util.LruCache

/**
 * 缓存 class 的 canonicalName
 */
class ClassNameCache(size: Int): LruCache<Class<*>, String?>(size) {
    override fun create(klass: Class<*>): String? = klass.canonicalName
}
