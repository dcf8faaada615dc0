/*
 * Tracks the resumed activity and visible fragment from lifecycle callbacks and forwards page
 * appear and disappear events to each registered UserBehaviorListener. Each event carries a page
 * id, a fragment sub id, and the earlier page as source id plus source sub. currentPageId holds
 * the last resumed activity, activityPageId the last paused one, and fragmentPageId the fragment
 * that last paused or was hidden. register hooks into activity, fragment and application-state
 * dispatch and adds the page and action collectors, but only when the config enables
 * isCollectAppLaunchTime. Foreground changes are forwarded to AppStateEventCollector.
 */
package com.liulishuo.thanos.user.behavior

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.liulishuo.thanossdk.ActivityEventDispatcher
import com.liulishuo.thanossdk.FragmentListeners
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.api.ThanosConfig
import com.liulishuo.thanossdk.callback.ActivityLifecycleListener
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.callback.FragmentLifecycleListener
import com.liulishuo.thanossdk.callback.Registrable

object UserBehaviorCollector : FragmentLifecycleListener,
    ActivityLifecycleListener,
    ApplicationStateListener,
    Registrable {

    const val TAG = "CollectUserBehavior"

    // activity 的 pageId，在 onActivityResumed 时记录
    private var currentPageId: String? = null

    // 当前 fragment 的 pageId
    private var fragmentPageId: String? = null

    // activity 的 pageId 在 onActivityPaused 的时候记录
    private var activityPageId: String? = null

    // fragment resume 时置为 true，在 onActivityPaused 中消费并重置
    private var fragmentResumePending: Boolean = false

    /**
     * Listeners are notified in insertion order; addListener does not check for duplicates, so a
     * listener added twice receives every event twice.
     */
    private val listeners: ArrayList<UserBehaviorListener> = arrayListOf()

    /**
     * Example: A resumes (appear A, no sub); fragment F resumes visibly (appear A with sub F,
     * pending set); F pauses (fragmentPageId becomes F); A pauses (activityPageId becomes A, and F
     * is kept because the pending flag was set); then B resumes, giving appear B with source A and
     * source sub F.
     */
    override fun onActivityResumed(activity: Activity, timestamp: Long, pageId: String?) {
        // The page recorded at onActivityPaused and the current fragment page are passed as
        // source. The resumed pageId becomes the parent for later fragment events.
        notifyPageAppear(timestamp, pageId, null, this.activityPageId, this.fragmentPageId)
        this.currentPageId = pageId
    }

    override fun onActivityPaused(activity: Activity, timestamp: Long, pageId: String?) {
        // The disappear event uses the earlier source values, before activityPageId is overwritten
        // with this page.
        notifyPageDisappear(timestamp, pageId, null, this.activityPageId, this.fragmentPageId)
        this.activityPageId = pageId
        // With no fragment resumed since the last pause, the stored fragment page is cleared. The
        // flag is reset either way.
        if (fragmentResumePending.not()) {
            this.fragmentPageId = null
        }
        this.fragmentResumePending = false
    }

    override fun onFragmentCreated(fragment: Any, timestamp: Long, pageId: String?) {
        super.onFragmentCreated(fragment, timestamp, pageId)
    }

    override fun onFragmentPaused(fragment: Any, timestamp: Long, pageId: String?) {
        // Only androidx Fragment instances are handled; any other object passed as a fragment is
        // ignored.
        if (fragment !is Fragment) return

        // 仅处理可见的 fragment
        if (!fragment.isHidden && fragment.userVisibleHint) {
            // currentPageId from onActivityResumed is the parent page, and this fragment's pageId
            // is its sub.
            notifyPageDisappear(timestamp, this.currentPageId, pageId, this.activityPageId, this.fragmentPageId)
            // Recorded after notifying, so this disappear event still carries the previous source
            // sub.
            this.fragmentPageId = pageId
        }
    }

    override fun onFragmentResumed(fragment: Any, timestamp: Long, pageId: String?) {
        if (fragment !is Fragment) return

        // 仅处理可见的 fragment
        if (!fragment.isHidden && fragment.userVisibleHint) {
            notifyPageAppear(timestamp, this.currentPageId, pageId, this.activityPageId, this.fragmentPageId)
            // Makes the next onActivityPaused keep fragmentPageId instead of clearing it.
            this.fragmentResumePending = true
        }
    }

    override fun onFragmentDestroyed(fragment: Any, timestamp: Long, pageId: String?) {
        super.onFragmentDestroyed(fragment, timestamp, pageId)
    }

    override fun onFragmentVisibilityChanged(
        fragment: Any,
        timestamp: Long,
        pageId: String?,
        visible: Boolean
    ) {
        if (fragment !is Fragment) return

        // Cleared before notifying, so both the appear and disappear events sent here carry a null
        // source sub, as do later events until another fragment sets it.
        this.fragmentPageId = null
        if (!visible) {
            notifyPageDisappear(timestamp, this.currentPageId, pageId, this.activityPageId, this.fragmentPageId)
        } else {
            notifyPageAppear(timestamp, this.currentPageId, pageId, this.activityPageId, this.fragmentPageId)
        }
    }

    override fun onFragmentHiddenChanged(
        fragment: Any,
        timestamp: Long,
        pageId: String?,
        hidden: Boolean
    ) {
        if (fragment !is Fragment) return

        // 只处理 resumed 状态的 fragment
        if (!fragment.isResumed) return

        // hide -> show
        if (!hidden) {
            notifyPageAppear(timestamp, this.currentPageId, pageId, this.activityPageId, this.fragmentPageId)
        } else { // show -> hide
            notifyPageDisappear(timestamp, this.currentPageId, pageId, this.activityPageId, this.fragmentPageId)
            // The fragment that was hidden becomes the source sub for later events.
            this.fragmentPageId = pageId
        }
    }

    override fun onActivityCreated(activity: Activity, timestamp: Long, pageId: String?) {
        super.onActivityCreated(activity, timestamp, pageId)
    }

    override fun onActivityStarted(activity: Activity, timestamp: Long, pageId: String?) {
        super.onActivityStarted(activity, timestamp, pageId)
    }

    override fun onActivityDestroyed(activity: Activity, timestamp: Long, pageId: String?) {
        super.onActivityDestroyed(activity, timestamp, pageId)
    }

    override fun onActivityStopped(activity: Activity, timestamp: Long, pageId: String?) {
        super.onActivityStopped(activity, timestamp, pageId)
    }

    override fun filterFragmentView(
        fragment: Any,
        timestamp: Long,
        pageId: String?,
        view: View?
    ): View? {
        // Tags the fragment's view with the fragment and its pageId under the thanos tag keys; a
        // null view passes through untagged.
        view?.setTag(R.id.thanos_tag_key_fragment, fragment)
            .also { view?.setTag(R.id.thanos_tag_key_page_id, pageId) }
        return view
    }

    override fun onForegroundChanged(inForeground: Boolean) {
        if (inForeground) {
            AppStateEventCollector.reportForeground()
        } else {
            AppStateEventCollector.reportBackground()
        }
    }

    override fun register() {
        val config: ThanosConfig? = ThanosApiHolder.getInstance().getConfig()

        // With no config, or with isCollectAppLaunchTime false, nothing is registered and no
        // events are produced.
        if (config?.isCollectAppLaunchTime != null && config.isCollectAppLaunchTime) {
            ActivityEventDispatcher.addListener(this)
            FragmentListeners.addListener(this)

            ThanosApiHolder.getInstance().addApplicationStateListener(this)

            // The page and action collectors join the listeners only here; calling register twice
            // adds them twice.
            PageEventCollector.register()
            ActionEventCollector.register()
        }
    }

    fun addListener(userBehaviorInterface: UserBehaviorListener) {
        this.listeners.add(userBehaviorInterface)
    }

    private fun notifyPageDisappear(
        timestamp: Long,
        pageId: String?,
        pageSub: String?,
        sourceId: String?,
        sourceSub: String?
    ) {
        listeners.forEach { it.onPageDisappear(timestamp, pageId, pageSub, sourceId, sourceSub) }
    }

    private fun notifyPageAppear(
        timestamp: Long,
        pageId: String?,
        pageSub: String?,
        sourceId: String?,
        sourceSub: String?
    ) {
        listeners.forEach { it.onPageAppear(timestamp, pageId, pageSub, sourceId, sourceSub) }
    }

}
