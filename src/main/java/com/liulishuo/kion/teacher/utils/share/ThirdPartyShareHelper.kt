/*
 * Shares a link from a JS share request to WeChat or QQ, and checks whether either app is
 * installed. For the Link type, ThumbnailSaver first writes the Base64 thumbnail to a file. Its
 * path, which is empty when saving fails, goes into a ShareContentWebpage for the platform's share
 * manager. Other apps, other share types and a null link do nothing. Each call builds new share
 * managers and SDK instances.
 */
package com.liulishuo.kion.teacher.utils.share

import android.content.Context
import com.liulishuo.kion.teacher.entity.jsmodel.share.EnumShareType
import com.liulishuo.kion.teacher.entity.jsmodel.share.EnumThirdPartyApp
import com.liulishuo.kion.teacher.entity.jsmodel.share.ParamShareToThirdPartyAppModel
import com.liulishuo.share.model.ShareContentWebpage
import com.liulishuo.share.ShareConfig
import com.liulishuo.share.qq.QqShareManager
import com.liulishuo.share.wechat.WechatShareManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

object ThirdPartyShareHelper {

    fun share(context: Context, param: ParamShareToThirdPartyAppModel) {
        when (param.thirdPartyApp) {
            EnumThirdPartyApp.WeChat -> {
                // The WeChat API is taken from the same ShareConfig singleton that registerWeChat
                // registers the app IDs with.
                val shareManager = WechatShareManager(context, ShareConfig.getInstance().getWxApi(context))
                when (param.shareType) {
                    EnumShareType.Link -> {
                        param.link?.let {
                            val thumbnailPath = ThumbnailSaver.saveThumbnail(context, it.thumbnailBase64EncodedString)
                            shareManager.share(ShareContentWebpage(it.title, it.description, it.url, thumbnailPath), 0)
                        }
                    }
                    else -> {
                    }
                }
            }
            EnumThirdPartyApp.QQ -> {
                val shareManager = QqShareManager(context)
                when (param.shareType) {
                    EnumShareType.Link -> {
                        param.link?.let {
                            val thumbnailPath = ThumbnailSaver.saveThumbnail(context, it.thumbnailBase64EncodedString)
                            shareManager.share(ShareContentWebpage(it.title, it.description, it.url, thumbnailPath), 0)
                        }
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    fun registerWeChat(context: Context) {
        // Despite its name, this registers the QQ app ID alongside the WeChat one; the two empty
        // arguments are passed as they stand.
        ShareConfig.getInstance().register(context, WE_CHAT_APP_ID, "", QQ_APP_ID, "")
    }

    fun isQqInstalled(context: Context): Boolean {
        // Creates a Tencent instance on each call just to ask whether QQ is installed.
        val mTencent = Tencent.createInstance(QQ_APP_ID, context)
        return mTencent.isQQInstalled(context)
    }

    fun isWeChatInstalled(context: Context): Boolean {
        val mWechatApi = WXAPIFactory.createWXAPI(context, WE_CHAT_APP_ID, true)
        return mWechatApi.isWXAppInstalled
    }


    private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    private const val WE_CHAT_APP_ID = "YOUR_WECHAT_APP_ID"

}
