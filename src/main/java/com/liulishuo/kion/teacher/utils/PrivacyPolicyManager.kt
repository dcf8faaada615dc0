/*
 * Reads, stores and refreshes the privacy policy. getNewestPrivacyPolicy reads the cached policy
 * on the io scheduler, and the version mapped from it is passed to PrivacyPolicyFetcher to request
 * the details. requestPolicyUpdate ends that chain with PrivacyCheckTask on the main thread, while
 * requestPolicyUpdateOnly stops after the request. Both add their subscription to the caller's
 * CompositeDisposable, so clearing it cancels them.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import com.google.gson.Gson
import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.utils.sp.SPKeyEnum
import com.liulishuo.kion.teacher.utils.sp.SharedPrefs
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * desc   : 隐私政策更新工具类
 */
object PrivacyPolicyManager {

    /**
     * 更新服务协议或隐私政策，需要手动同意的版本信息
     */
    private const val PRIVACY_POLICY_PATH = "config/privacy_policy.json"

    /**
     * H5 服务协议或隐私政策页面地址
     */
    private const val SERVICE_POLICY_PATH = "config/service_policy.html"

    /**
     * 获取最新的隐私协议信息版本
     */
    private fun getNewestPolicyVersion() : Single<Int> {
        return getNewestPrivacyPolicy().map(PrivacyPolicyVersionMapper)
    }

    /**
     * 请求更新服务协议或隐私政策并弹框通知用户
     *
     * @param context 当前页面上下文
     * @param compositeDisposable 如果是页面退出等订阅，添加此项，页面退出由页面销毁
     */
    fun requestPolicyUpdate(context: Context,
                             compositeDisposable: CompositeDisposable){
        // doFinally runs PrivacyCheckTask after success or error, and also if the subscription is
        // disposed.
        getNewestPolicyVersion().flatMap(PrivacyPolicyFetcher)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(PrivacyCheckTask(context))
                .doOnSubscribe(CompositeDisposableAdder(compositeDisposable))
                .subscribe()
    }

    /**
     * 保存最新的隐私信息
     */
    fun saveNewestPolicy(checkPrivacyPolicy: CheckPrivacyPolicyVo){
        // Writes only when needUpdate is true and the content text is non-empty; a null needUpdate
        // skips the whole block, so such policies leave the stored JSON unchanged.
        checkPrivacyPolicy.let {
            it.needUpdate?.run {
                if (this && !it.content?.content.isNullOrEmpty()){
                    SharedPrefs.putDefault(SPKeyEnum.NewestPrivacyPolicy, Gson().toJson(it))
                }
            }
        }
    }

    /**
     * 获取最新的隐私信息
     */
    fun getNewestPrivacyPolicy() : Single<CheckPrivacyPolicyVo> {
        return Single
            .create(PrivacyPolicyCacheSource)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取更新的服务协议详情
     */
    fun getServicePolicy(): Single<String> {
        return DownloadPathHelper.readFileAsync(SERVICE_POLICY_PATH)
    }

    /**
     * 预获取隐私信息并保存到本地
     */
    fun prefetchPrivacyPolicy(){
        // Marks the cached policy as agreed and saves it again.
        getNewestPrivacyPolicy().map(PrivacyAgreedMapper).subscribe()
    }

    /**
     * 请求更新最新的服务协议或隐私政策,并保存
     * 不弹框
     */
    fun requestPolicyUpdateOnly(compositeDisposable: CompositeDisposable){
        // Same request as requestPolicyUpdate, but with no main-thread switch and no
        // PrivacyCheckTask.
        getNewestPolicyVersion().flatMap(PrivacyPolicyFetcher)
        .doOnSubscribe(CompositeDisposableAdder(compositeDisposable)).subscribe()
    }
}
