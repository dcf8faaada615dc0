/*
 * Sets up LingoWeb offline caching for web content at app start, but only when the debug flag
 * enables it and the device runs Lollipop or later. The analytics listener is registered before
 * init, and cached files go into a lingoWeb folder under the app cache directory.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Application
import android.os.Build
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.net.interceptor.CommonHeaderInterceptor
import com.liulishuo.kion.teacher.network.RetrofitClient
import com.liulishuo.lingoweb.cache.CacheManager
import com.liulishuo.lingoweb.cache.OkHttpResourceFetcher
import okhttp3.OkHttpClient
import java.io.File

/**
 * 初始化webview离线缓存
 */
object LingoWebInitializer {

  private const val webCacheDirName = "lingoWeb"
  private val analyticsLogger = LingoWebAnalyticsLogger()

  fun initLingoWeb(application: Application) {
    if (!DebugConfig.isLingoWebOfflineCacheEnabled) {
      return
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CacheManager.getInstance().addListener(analyticsLogger)
      // Resources are fetched through an OkHttp client that adds the app's common network headers
      // to every request.
      CacheManager.getInstance().init(application, File(application.cacheDir, webCacheDirName).also {
        if (!it.exists()) {
          it.mkdir()
        }
      }.absolutePath, OkHttpResourceFetcher(AppEnvConfig.getH5CacheConfigUrl(), "kion", OkHttpClient.Builder().addInterceptor(
        CommonHeaderInterceptor(RetrofitClient.commonHeaders()))))
    }
  }
}
