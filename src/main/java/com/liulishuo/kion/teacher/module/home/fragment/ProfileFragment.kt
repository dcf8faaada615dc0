/*
 * Shows the signed-in teacher's profile menu. initViews fills the nickname from the cached session
 * user. It also binds rows for nickname editing, about us, a support chat and logout, and each row
 * sends a tracking action. onResume fetches the profile again and passes it to
 * NicknameLoadedConsumer, which may overwrite the nickname, and it keeps the subscription in the
 * fragment's disposables.
 */
package com.liulishuo.kion.teacher.module.home.fragment

import unnamed.UserSession
import android.os.Build
import android.view.View
import android.widget.TextView
import com.kf5.sdk.im.ui.KF5ChatActivity
import com.liulishuo.brick.util.AppInfoUtil
import com.liulishuo.brick.util.NetWorkHelper
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.fragment.BaseLayoutFragment as BaseFragment
import com.liulishuo.kion.teacher.click.withTrigger
import com.liulishuo.kion.teacher.profile.ProfileRepository
import com.liulishuo.kion.teacher.module.setting.AboutUsActivity
import com.liulishuo.kion.teacher.module.web.WebUrl
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.kion.teacher.utils.DialogUtil
import com.liulishuo.kion.teacher.utils.sdk.kf5.Kf5Manager
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 我的个人资料
 */
class ProfileFragment : BaseFragment() {

    override fun getPage(): UmsPage? = UmsPage.PAGE_USER_PROFILE

    override fun getLayoutId() =
        R.layout.fragment_my_profile

    override fun initData() {

    }

    override fun initViews() {
        val model = UserSession.getUser()
        // With no session user, the text is set to null, which the TextView shows as empty.
        requireView().findViewById<TextView>(R.id.tvNickname).text = model?.nick
        requireView().findViewById<View>(R.id.llNickname).withTrigger {
            WebViewActivity.start(_mActivity, WebUrl.buildUrl(WebUrl.EditNickname))
            trackActionPairs(UmsAction.CLICK_INFO, Pair("option", "0"))
        }
        requireView().findViewById<View>(R.id.llAboutUs).withTrigger {
            AboutUsActivity.start(_mActivity)
            trackActionPairs(UmsAction.CLICK_ABOUT_US, Pair("option", "0"))
        }
        // The chat opens only while the fragment has a context. It collects the user id, app
        // version, OS version with API level, device model and network type.
        requireView().findViewById<View>(R.id.llContactUs).withTrigger {
            context?.also { context ->
                val userId = UserSession.getUserId()
                val appVersion = AppInfoUtil.getAppVersion(context)
                val systemVersion = "Android " + AppInfoUtil.getSystemVersion() + "(API " + Build.VERSION.SDK_INT + ")"
                val phoneType = Build.MODEL + "(" + Build.DEVICE + ")"
                val netWorkType = NetWorkHelper.getNetWorkType(context)
                // An invalid network gets a fixed label. Any other type keeps its enum name
                // without the NET_ prefix, so a value named NET_X becomes X.
                val netType = when (netWorkType) {
                    NetWorkHelper.NetWorkType.NET_INVALID -> "无网络"
                    else -> netWorkType.name.removePrefix("NET_")
                }
                // The chat screen starts inside the callback, so it opens only after the user
                // update step calls back.
                Kf5Manager.updateUserIfChanged {
                    KF5ChatActivity
                        .start(activity, userId, appVersion, systemVersion, phoneType, netType)
                }
            }
        }
        // Sign-out happens only through LogoutConfirmListener on confirm. The tracking action is
        // sent once the dialog is shown, whichever choice follows.
        requireView().findViewById<View>(R.id.tvLogout).withTrigger {
            DialogUtil.showConfirmDialog(
                _mActivity, "是否确认退出登录", "确认退出", LogoutConfirmListener()
            )
            trackAction(UmsAction.CLICK_LOGOUT)
        }
    }

    override fun initListeners() {
    }

    /**
     * This runs on every resume, so the nickname is refreshed after returning from the edit page.
     * Observing on the main thread lets the consumer touch views.
     */
    override fun onResume() {
        super.onResume()
        val disposable = ProfileRepository.getProfile()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NicknameLoadedConsumer(this@ProfileFragment))

        // The subscription is kept with the fragment's other disposables, so it can be disposed
        // along with them.
        getDisposables().add(disposable)
    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }
}
