/*
 * Measures how long each Activity and fragment page takes to appear and to finish loading, then
 * reports each result as an encoded "ClientPagePerformance" message. Lifecycle callbacks create
 * and drop a PagePerformance record per host in one shared map, and the setContentView and
 * fragment-view hooks wrap the page's content in a ThanosRootView for tracked hosts. Draw
 * callbacks from that wrapper then stamp the appear time and, for ResumeAware pages, the
 * finished-display time once endElement has marked the data as loaded. A finished record goes to
 * mHandler, which hands it to the API holder for reporting.
 */
package com.liulishuo.thanos.performance

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.liulishuo.thanos.performance.view.ThanosRootView
import com.liulishuo.thanossdk.ActivityEventDispatcher
import com.liulishuo.thanossdk.FragmentListeners
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.callback.ActivityLifecycleListener
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.callback.FragmentLifecycleListener
import com.liulishuo.thanossdk.callback.Registrable
import com.liulishuo.thanossdk.utils.FragmentUtils
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import okio.ByteString
import thanos.Thanos

object PageCollector : PagePerformanceHook, ActivityLifecycleListener, FragmentLifecycleListener,
    ApplicationStateListener, Registrable {
  /**
   * Receives each finished record; while this is null, finished pages are still dropped from the
   * map but nothing is reported.
   */
  private var mHandler: FinishListener? = ReportingFinishListener()
  /**
   * Keyed by the Activity or fragment instance itself; a host without an entry is never wrapped or
   * timed.
   */
  private val pageBeans = mutableMapOf<Any, PagePerformance>()
  val rootListener: ThanosRootView.DrawCallback = object : ThanosRootView.DrawCallback {
    // First draw sets didAppearTimeUsec; later draws only finish the page once a ResumeAware host
    // has called endElement, and only once, since finishedDisplayTimeUsec is no longer zero
    // afterwards.
    override fun onHostDraw(view: ThanosRootView, host: Any) {
      pageBeans[host]?.let {
        if (it.didAppearTimeUsec == 0.toLong()) {
          onViewAttached(host, view, it)
        } else {
          if (it.isNeedLoadData && it.isDataLoaded && it.finishedDisplayTimeUsec==0.toLong()) {
            onViewDetached(host, view, it)
          }
        }
      }
    }
  }

  private fun removeBean(host: Any) {
    // Activity records stay until onActivityDestroyed so that fragments created later can still
    // read the activity's pageId when building their own.
    if (host is Activity) return
    pageBeans.remove(host)
  }

  private fun putBean(host: Any, time: Long, pageID: String?) {
    // A null pageID is stored as an empty string; only ResumeAware hosts wait for a data-loaded
    // signal before finishing.
    pageBeans[host] = PagePerformance(pageID ?: "",
        time,
        isNeedLoadData = host is ResumeAware,
        isAppOnBackground = !ThanosApiHolder.getInstance().isEnabled())
  }

  private fun onViewDetached(host: Any,
      view: ThanosRootView,
      pagePerformance: PagePerformance) {
    pagePerformance.finishedDisplayTimeUsec = nowMicros()
    view.clearDrawCallback()
    removeBean(host)
    mHandler?.onFinished(host, pagePerformance)
  }

  private fun onViewAttached(host: Any,
      view: ThanosRootView,
      pagePerformance: PagePerformance) {
    pagePerformance.didAppearTimeUsec = nowMicros()
    // Pages that do not wait for data finish on their first draw, so appear time and finish are
    // reported together.
    if (!pagePerformance.isNeedLoadData) {
      view.clearDrawCallback()
      removeBean(host)
      mHandler?.onFinished(host, pagePerformance)
    }
  }

  private fun nowMicros(): Long {
    // Millisecond clock scaled to microseconds, so precision stays at milliseconds: 1234 ms gives
    // 1234000.
    return System.currentTimeMillis() * 1000
  }

  private fun isLayoutTagged(view: View): Boolean {
    // Views whose tag is a String starting with "layout" are left unwrapped by every hook below; a
    // null or non-String tag counts as untagged.
    return view.tag?.let{
      if (it is String) {
        it.startsWith("layout")
      } else {
        false
      }
    } ?: false
  }

  override fun register() {
    val config = ThanosApiHolder.getInstance().getConfig()
    // With no config or page performance turned off, no listeners are added, the map stays empty
    // and no view is ever wrapped.
    if (config != null) {
      if (config.isPagePerformance) {
        ActivityEventDispatcher.addListener(this)
        FragmentListeners.addListener(this)
        ThanosApiHolder.getInstance().addApplicationStateListener(this)
      }
    }
  }

  override fun onSetContentView(activity: Activity, layoutResId: Int) =
      pageBeans.containsKey(activity).also {
        if (it) {
          ThanosSelfLog.logDebugLazy("PagePerformCollection") { "onSetContentView layout is called" }
          val rootView = ThanosRootView(activity, activity)
          // Inflating against rootView without attaching gives the child layout params generated
          // by the wrapper while leaving it free to be used directly.
          LayoutInflater.from(activity).inflate(layoutResId, rootView, false)
              .let { child ->
                when {
                  child is ThanosRootView -> activity.setContentView(child)
                  isLayoutTagged(child) -> activity.setContentView(child)
                  else -> {
                    rootView.addView(child)
                    activity.setContentView(rootView)
                  }
                }
              }
        }
      }

  override fun onSetContentView(activity: Activity, clientView: View): View {
    if (clientView is ThanosRootView) {
      if (clientView.host == null) {
        clientView.host = activity
      }
      return clientView
    }
    // Returning the original view leaves untracked or tagged content unwrapped.
    if (pageBeans.containsKey(activity) && !isLayoutTagged(clientView)) {
      ThanosSelfLog.logDebugLazy("PagePerformCollection") { "onSetContentView view is called" }
      return ThanosRootView(activity, activity).apply {
        addView(clientView)
      }
    }
    return clientView
  }

  override fun filterFragmentView(fragment: Any, time: Long,
      pageID: String?,
      view: View?): View? {
    val viewHost = view?.let {
      // An existing wrapper is returned straight from the function and only gets this fragment as
      // its host if it has none.
      if (it is ThanosRootView) {
        if (it.host == null) {
          it.host = fragment
        }
        return it
      } else {
        // Detach the view from a wrapper left over from an earlier creation
        it.parent?.let {
          val parent = it.parent
          if (it is ThanosRootView) {
            it.removeView(view)
            if (parent is ViewGroup) {
              parent.removeView(it)
            }
          }
        }
        if (pageBeans.containsKey(fragment) && !isLayoutTagged(it)) {
          ThanosSelfLog.logDebugLazy("PagePerformCollection") { "onFragmentCreateView view is called" }
          // The wrapper takes over the fragment view's original layout params, while the wrapped
          // view fills the wrapper.
          val layoutParams = it.layoutParams
          val wrapped: View = if (it is ThanosRootView) {
            it
          } else {
            ThanosRootView(it.context, fragment).apply {
              addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.MATCH_PARENT))
              if (layoutParams != null) {
                setLayoutParams(layoutParams)
              }
            }
          }
          wrapped
        } else {
          it
        }
      }
    }
    return viewHost
  }

  override fun onFragmentCreated(fragment: Any, time: Long, pageID: String?) {
    super.onFragmentCreated(fragment, time, pageID)
    ThanosSelfLog.logDebugLazy("PagePerformCollection") { "onFragmentCreate is called, fragment is $fragment" }
    FragmentUtils.getFragmentActivity(fragment)?.let {
      // An activity with pageId "Home" and fragment pageID "List" gives "Home#List"; with no
      // activity record the prefix is "null". No record is made when no activity is found.
      putBean(fragment, time, "${pageBeans[it]?.pageId}#$pageID")
    }
  }

  override fun onFragmentDestroyed(fragment: Any, time: Long, pageID: String?) {
    super.onFragmentDestroyed(fragment, time, pageID)
    pageBeans.remove(fragment)
  }

  override fun onActivityCreated(activity: Activity, time: Long, pageID: String?) {
    super.onActivityCreated(activity, time, pageID)
    ThanosSelfLog.logDebugLazy("PagePerformCollection") { "PagePerformCollection.onActivityCreate is called" }
    putBean(activity, time, pageID)
  }

  override fun onActivityDestroyed(activity: Activity, time: Long, pageID: String?) {
    super.onActivityDestroyed(activity, time, pageID)
    pageBeans.remove(activity)
  }

  fun endElement(element: Any) {
    pageBeans[element]?.run {
      // Only flags the record; the finish is recorded on the next draw of the host's wrapper.
      isDataLoaded=true
    }
  }

  override fun onForegroundChanged(foreground: Boolean) {
    // Returning to the foreground never clears the flag, so any page alive while the app was
    // backgrounded keeps it.
    if (!foreground) {
      pageBeans.values.forEach {
        it.isAppOnBackground=true
      }
    }
  }

  interface FinishListener {
    fun onFinished(host: Any,
        pagePerformance: PagePerformance)
  }

  class ReportingFinishListener : FinishListener {
    override fun onFinished(host: Any,
        pagePerformance: PagePerformance) {
      ThanosSelfLog.logDebugLazy("PagePerformCollection") { "collectionFinish is called, data = $pagePerformance" }
      // The lambda captures this record and, given the common property, builds and encodes the
      // message.
      ThanosApiHolder.getInstance().setCommonPropertyCallback {
        Thanos.Builder()
            .common_property(it)
            .message_name("ClientPagePerformance")
            .message_bytes(ByteString.of(*pagePerformance.toClientProto().encode()))
            .build()
            .encode()
      }
    }
  }
}
