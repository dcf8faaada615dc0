package com.liulishuo.russell.api.rxjava1

import android.app.Activity
import android.content.Context
import com.geetest.sdk.Bind.GT3GeetestUtilsBind
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.WithGeetest
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import rx.Single

/**
 * 基于RxJava的一些接口
 * @see [Authenticator]
 */
interface RxAuthClient : Authenticator {

	/**
	 * 执行一个无需显示Activity (无需提交极验) 的操作
	 */
	fun <A, B> Processor<A, B>.processValue(
		input: A,
		context: Context
	): Single<B> = processValueTraced(input, context).map { it.result }

	/**
	 * 执行一个无需显示Activity (无需提交极验) 的操作
	 */
	fun <A, B> Processor<A, B>.processValueTraced(
		input: A,
		context: Context
	): Single<ProcessorSuccess<B>> =
		Single.create(SingleOnSubscribe(this@RxAuthClient, this, input, context))

	/**
	 * 执行一个需要显示Activity或提交的操作时，需要通过此接口.
	 *
	 * @see Authenticator.process 以闭包的形式，处理outcome
	 */
	fun <A, B> Processor<WithGeetest<A>, B>.processWithActivity(
		activity: Activity,
		gt3Bind: GT3GeetestUtilsBind,
		input: A
	): Single<B> = processValue(WithGeetest(activity, gt3Bind, input), activity)

	/**
	 * 执行一个需要显示Activity或提交的操作时，需要通过此接口.
	 *
	 * @see Authenticator.process 以闭包的形式，处理outcome
	 */
	fun <A, B> Processor<WithGeetest<A>, B>.processWithActivityTraced(
		activity: Activity,
		gt3Bind: GT3GeetestUtilsBind,
		input: A
	): Single<ProcessorSuccess<B>> = processValueTraced(WithGeetest(activity, gt3Bind, input), activity)
}
