/*
 * Exposes native functions to the web page under the names given in each WebMethod annotation.
 * Most calls pass straight to the KionJSHandler, which this bridge links back to itself on
 * construction. Tracking goes to a page tracker, while sharing, app checks and image previews are
 * handled here. Page and action tracking share state: each doPage stores its parsed payload so
 * that later doAction calls are parsed against the most recent page.
 */
package com.liulishuo.kion.teacher.module.web

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.liulishuo.kion.teacher.entity.jsmodel.ActionTrackPayloadModel
import com.liulishuo.kion.teacher.entity.jsmodel.AuthDataModel
import com.liulishuo.kion.teacher.entity.jsmodel.NavBarConfigModel
import com.liulishuo.kion.teacher.entity.jsmodel.NavigateParamModel
import com.liulishuo.kion.teacher.entity.jsmodel.OnActiveJSCallbackModel
import com.liulishuo.kion.teacher.entity.jsmodel.OnSuspendJSCallbackModel
import com.liulishuo.kion.teacher.entity.jsmodel.PageTrackPayloadModel
import com.liulishuo.kion.teacher.entity.jsmodel.VersionDataModel
import com.liulishuo.kion.teacher.entity.jsmodel.share.EnumThirdPartyApp
import com.liulishuo.kion.teacher.entity.jsmodel.share.ImagePreviewModel
import com.liulishuo.kion.teacher.entity.jsmodel.share.ParamShareToThirdPartyAppModel
import com.liulishuo.kion.teacher.entity.jsmodel.share.ParamThirdPartyAppInstalledModel
import com.liulishuo.kion.teacher.entity.jsmodel.share.ThirdPartyAppInstalledModel
import com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher.ImageWatcherHelper
import com.liulishuo.kion.teacher.utils.UrlUtils
import com.liulishuo.kion.teacher.utils.b.GlideImagePreloader
import com.liulishuo.kion.teacher.utils.share.ThirdPartyShareHelper
import com.liulishuo.lingoweb.JsBridge
import com.liulishuo.lingoweb.WebMethod
import com.liulishuo.lingoweb.convert.GlideIObjectConvertImpl
import com.liulishuo.lingoweb.handler.DefaultPageTracker
import org.json.JSONException
import org.json.JSONObject

class KionJsBridge(
        private val context: Context,
        jsEvaluator: JsBridge.JsEvaluator,
        private val kionJsHandler: KionJSHandler,
        private val umsHandler: DefaultPageTracker = DefaultPageTracker()
): JsBridge(jsEvaluator) {

    init {
        addConvertFactory(GlideIObjectConvertImpl())
        // Handing this bridge to the handler lets the handler evaluate the callbacks the page
        // registered.
        kionJsHandler.webView = this
    }

    /**
     * Null until the first successful doPage.
     */
    private var lastPageTrackPayload: PageTrackPayloadModel? = null

    @WebMethod(value = "closeWebview")
    fun closeWebView() {
        kionJsHandler.closeWebView()
    }

    @WebMethod(value = "configNavbar")
    fun configNavBar(configModel: NavBarConfigModel?) {
        kionJsHandler.configNavBar(configModel)
    }

    @WebMethod(value = "getAuthData")
    fun getAuthData(): AuthDataModel {
        return kionJsHandler.getAuthData()
    }

    @WebMethod(value = "getVersionData")
    fun getVersionData(): VersionDataModel {
        return kionJsHandler.getVersionData()
    }

    @WebMethod(value = "logout")
    fun logout() {
        kionJsHandler.logout()
    }

    @Throws(JSONException::class)
    @WebMethod(value = "doPage")
    fun doPage(payload: JSONObject) {
        // If parsing throws JSONException, the tracker is not called and the previously stored
        // page is kept.
        val parsedPayload = PageTrackPayloadModel.parse(payload)

        umsHandler.startPage(
                parsedPayload.pageName,
                parsedPayload.category,
                parsedPayload.paramsMap
        )

        // The payload is stored only after startPage, so an action sent later is tied to this
        // page.
        lastPageTrackPayload = parsedPayload
    }

    @Throws(JSONException::class)
    @WebMethod(value = "doAction")
    fun doAction(payload: JSONObject) {
        // An action sent before any page is parsed with a null page, and it gets no page context.
        val parsedPayload = ActionTrackPayloadModel.parse(payload, lastPageTrackPayload)
        umsHandler.trackEvent(parsedPayload.action, parsedPayload.paramsMap)
    }

    @WebMethod(value = "navigate")
    fun navigate(model: NavigateParamModel?) {
        kionJsHandler.navigate(model)
    }

    @WebMethod(value = "on.suspend")
    fun onSuspend(callbackModel: JSONObject) {
        // Each registration replaces the previous one, and the handler runs it when the fragment
        // pauses.
        kionJsHandler.setSuspendCallback(
                OnSuspendJSCallbackModel.parse(callbackModel)
        )
    }

    @WebMethod(value = "on.active")
    fun onActive(callbackModel: JSONObject) {
        // This replaces any earlier active callback, which runs only when the handler's
        // evaluateActiveCallback is called.
        kionJsHandler.setActiveCallback(
                OnActiveJSCallbackModel.parse(callbackModel)
        )
    }


    /**
     * 分享给第三方App
     */
    @WebMethod(value = "shareToThirdPartyApp")
    fun shareToThirdPartyApp(paramShareToThirdPartyAppModel: ParamShareToThirdPartyAppModel?) {
        // A null parameter from the page does nothing.
        paramShareToThirdPartyAppModel?.let {
            ThirdPartyShareHelper.share(context, it)
        }
    }

    /**
     * 第三方App是否安装了
     */
    @WebMethod(value = "isThirdPartyAppInstalled")
    fun isThirdPartyAppInstalled(paramThirdPartyAppInstalledModel: ParamThirdPartyAppInstalledModel?): ThirdPartyAppInstalledModel? {
        // The result starts from false, so a null parameter or any app other than the two matched
        // below reports not installed. The result is never null, even though the return type is
        // nullable.
        return ThirdPartyAppInstalledModel(false).apply {
            paramThirdPartyAppInstalledModel?.let { paramModel ->
                when (paramModel.thirdPartyApp) {
                    EnumThirdPartyApp.WeChat -> {
                        isInstalled = (ThirdPartyShareHelper.isWeChatInstalled(context))
                    }
                    EnumThirdPartyApp.QQ -> {
                        isInstalled = (ThirdPartyShareHelper.isQqInstalled(context))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    @WebMethod("imagePreview")
    fun imagePreview(paramDelayPreviewModel: ImagePreviewModel?) {
        // With no parameter or no URL list, nothing happens.
        paramDelayPreviewModel?.url?.let { url ->
            if (paramDelayPreviewModel.preload == true) {
                // In preload mode each URL is handed to the preloader and no viewer is shown.
                url.forEach { GlideImagePreloader.preloadImage(context, it) }
            } else if (context is FragmentActivity) {
                val urlList = arrayListOf<Uri>().apply {
                    url.forEach {
                        add(UrlUtils.toUri(it))
                    }
                }

                // An index out of range falls back to the first image: with three URLs, index 2
                // stays 2, while 3, -1 or null become 0.
                val index = paramDelayPreviewModel.index.takeIf {
                    it != null && it >= 0 && it < urlList.size
                } ?: 0

                ImageWatcherHelper.with(
                        context,
                        ImageWatcherLoader
                ).show(
                        urlList.toList(),
                        index
                )
            }
        }
    }

}
