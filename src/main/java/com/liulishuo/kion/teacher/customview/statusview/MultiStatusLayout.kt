/*
 * Overlay frame that switches between loading, empty and error views placed over the caller's
 * content. The loading view is inflated at construction. The empty and error layouts wait in
 * ViewStubs, are inflated on first use and are then cached by status key. Each show call ends in
 * showHideView, which reveals the cached view for the target, hides the rest, reports the change
 * and records the new status. CONTENT has no view of its own and hides the whole layout.
 */
package com.liulishuo.kion.teacher.customview.statusview

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.coorchice.library.SuperTextView
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.customview.statusview.some.MultiStatusListener
import com.liulishuo.kion.teacher.customview.statusview.some.StatusLayoutEnum
import com.liulishuo.thanos.user.behavior.ViewEventTracker
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 多状态加载布局
 * automatic showContentOrEmpty
 * manual  showError showLoading
 * @param context Context
 * @param attrs AttributeSet?
 * @param defStyleAttr Int
 */
class MultiStatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 状态
     */
    private var statusLayoutEnum: StatusLayoutEnum = StatusLayoutEnum.CONTENT
    /**
     * Inflated views keyed by StatusLayoutEnum.key. A missing entry means that status is not
     * inflated yet, and CONTENT never gets an entry.
     */
    private val layoutSparseArray = SparseArray<View>()
    @LayoutRes
    private var loadingViewResId: Int = 0
    @LayoutRes
    private var emptyViewResId: Int = 0
    @LayoutRes
    private var errorViewResId: Int = 0
    /**
     * Each stub is added as a child at construction and is replaced by its layout on the first
     * inflate. A stub can inflate only once, so inflateLayout checks the cache first.
     */
    private var emptyViewStub: ViewStub? = null
    private var errorViewStub: ViewStub? = null

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MultiStatusLayout, defStyleAttr, 0)
        loadingViewResId = typedArray.getResourceId(
            R.styleable.MultiStatusLayout_loadingViewLayout,
            R.layout.multi_status_loading_view
        )
        emptyViewResId = typedArray.getResourceId(
            R.styleable.MultiStatusLayout_emptyViewLayout,
            R.layout.multi_status_empty_view
        )
        errorViewResId = typedArray.getResourceId(
            R.styleable.MultiStatusLayout_errorViewLayout,
            R.layout.multi_status_error_view
        )
        typedArray.recycle()

        emptyViewStub = ViewStub(context, emptyViewResId)
        errorViewStub = ViewStub(context, errorViewResId)
        // The stubs must have this layout as parent before they can inflate.
        addAllLayoutToRootLayout(context)
        // With hasData null this hides the layout. showHideView then returns early because the
        // status is already CONTENT, so the loading view keeps VISIBLE.
        showContentOrEmpty()
    }

    private fun addAllLayoutToRootLayout(context: Context) {
        loadingViewResId.takeIf { it != 0 }?.run {
            loadingView = addLayoutResId(context, this, StatusLayoutEnum.LOADING)
        }
        emptyViewStub?.run { addView(this) }
        errorViewStub?.run { addView(this) }
    }

    /**
     * 填充布局
     * @param context Context
     * @param layoutResId Int
     * @param statusLayoutEnum StatusLayoutEnum
     */
    private fun addLayoutResId(
        context: Context,
        @LayoutRes layoutResId: Int,
        statusLayoutEnum: StatusLayoutEnum
    ): View {
        // Inflated without a parent, so the XML root's layout params are dropped and addView
        // supplies FrameLayout defaults.
        val view = LayoutInflater.from(context).inflate(layoutResId, null)
        this.layoutSparseArray.put(statusLayoutEnum.key, view)
        addView(view)
        return view
    }

    /**
     * 填充空布局 绑定数据
     * @param content String?
     */
    private fun bindDataToDefaultEmptyView(content: String? = "暂无数据") {
        getViewByStatus(StatusLayoutEnum.EMPTY)?.findViewById<TextView>(R.id.tvEmptyDescription)
            ?.text = content ?: "暂无数据"
    }

    /**
     * 填充错误布局 绑定数据
     * @param errorText String
     */
    private fun bindDataToDefaultErrorView(errorText: String?) {
        getViewByStatus(StatusLayoutEnum.ERROR)
            ?.findViewById<TextView>(R.id.tvErrorDescription)?.text = errorText ?: "暂无数据"
    }

    /**
     * 填充布局 初始化
     * @param statusLayoutEnumParam StatusLayoutEnum
     */
    private fun inflateLayout(statusLayoutEnumParam: StatusLayoutEnum): Boolean {
        // The view is already cached, so nothing is done; calling inflate again on a used stub
        // would fail.
        if (layoutSparseArray[statusLayoutEnumParam.key] != null) return true
        when (statusLayoutEnumParam) {
            StatusLayoutEnum.EMPTY -> {
                // put returns Unit, so the elvis branch runs only when the stub itself is null.
                emptyViewStub?.run {
                    layoutSparseArray.put(statusLayoutEnumParam.key, this.inflate())
                } ?: return false
            }
            StatusLayoutEnum.ERROR -> {
                val errorStub = errorViewStub ?: return false
                val errorView: View? = errorStub.inflate()
                layoutSparseArray.put(
                    statusLayoutEnumParam.key,
                    errorView
                )
                // The retry button is wired once, at inflation. The listener field is read on each
                // click, so a listener set later still receives onRetry.
                errorView?.findViewById<SuperTextView>(R.id.stvErrorRetry)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        multiStatusListener?.onRetry()
                        ViewEventTracker.reportViewClick(view)
                    }
                })
            }
            else -> return false
        }
        return true
    }

    private fun showHideView(statusLayoutEnumParam: StatusLayoutEnum) {
        // Asking for the same status twice changes no visibility and fires no onChange.
        if (statusLayoutEnum == statusLayoutEnumParam) return
        for (i in 0 until layoutSparseArray.size()) {
            val key = layoutSparseArray.keyAt(i)
            val value = layoutSparseArray.valueAt(i)
            when {
                key == statusLayoutEnumParam.key -> {
                    visibility = View.VISIBLE
                    value.visibility = View.VISIBLE
                }
                // For example, going from EMPTY to ERROR with LOADING, EMPTY and ERROR cached
                // shows ERROR and sets LOADING and EMPTY to GONE. For CONTENT no key matches, so
                // every cached view is hidden.
                value.visibility != View.GONE -> {
                    value.visibility = View.GONE
                }
            }
        }
        this.multiStatusListener?.onChange(
            statusLayoutEnum,
            statusLayoutEnumParam
        )
        statusLayoutEnum = statusLayoutEnumParam
    }

    /**
     * 根据状态获取视图
     */
    fun getViewByStatus(statusLayoutEnumParam: StatusLayoutEnum): View? {
        // Returns null for CONTENT, and for empty or error before they are first shown.
        return layoutSparseArray[statusLayoutEnumParam.key]
    }

    fun getViewStatus() = statusLayoutEnum

    /**
     * 恢复可视视图
     */
    fun hindAll() {
        // The layout is hidden first, so it stays hidden even when showHideView returns early.
        visibility = View.GONE
        showHideView(StatusLayoutEnum.CONTENT)
    }

    /**
     * 状态变化与重试监听
     */
    private var multiStatusListener: MultiStatusListener? = null

    fun setMultiStatusListener(multiStatusListener: MultiStatusListener) {
        this.multiStatusListener = multiStatusListener
    }

    /**
     * 加载视图
     */
    private var loadingView: View? = null
    /**
     * Holds the last value passed to showContentOrEmpty. While it is true, showEmpty and showError
     * do nothing.
     */
    private var hasData: Boolean? = null

    /**
     * 显示内容或空布局
     * @param visibleView View?
     */
    fun showContentOrEmpty(
        hasData: Boolean? = null,
        emptyText: String? = "暂无数据",
        visibleView: View? = null
    ) {
        this.hasData = hasData
        // Null counts as having data: the overlay is hidden and the passed content view is shown.
        if (hasData == true || hasData == null) {
            visibleView?.visibility = View.VISIBLE
            hindAll()
        } else {
            showEmpty(emptyText)
        }
    }

    /**
     * 显示空
     * @param emptyText String?
     */
    fun showEmpty(emptyText: String? = "暂无数据") {
        // showContentOrEmpty stores hasData before calling here, so a false value gets past this
        // guard.
        if (hasData == true) return
        if (inflateLayout(StatusLayoutEnum.EMPTY)) {
            showHideView(StatusLayoutEnum.EMPTY)
            bindDataToDefaultEmptyView(emptyText)
        }
    }


    /**
     * 显示空或失败
     * @param error Throwable?
     * @param invisibleView View?
     * @param emptyText String?
     */
    fun showEmptyOrError(
        emptyText: String? = "暂无数据",
        error: Throwable? = null,
        invisibleView: View? = null
    ) {
        // Only these three network exceptions count as errors. Any other throwable, or null, falls
        // through to the empty view.
        if (error is ConnectException || error is UnknownHostException || error is SocketTimeoutException) {
            showError()
        } else {
            showEmpty(emptyText)
        }
        // This view is hidden in both branches, even when the hasData guard stopped the status
        // switch.
        invisibleView?.visibility = View.GONE
    }

    /**
     * 显示加载错误
     * @param errorText String?
     */
    fun showError(errorText: String? = "加载失败，请点击重试") {
        if (hasData == true) return
        if (inflateLayout(StatusLayoutEnum.ERROR)) {
            showHideView(StatusLayoutEnum.ERROR)
            bindDataToDefaultErrorView(errorText)
        }
    }

    /**
     * 显示加载
     */
    fun showLoading() {
        // Does nothing when no loading view was inflated. Unlike showEmpty and showError, it has
        // no hasData guard.
        layoutSparseArray[StatusLayoutEnum.LOADING.key]?.run {
            showHideView(StatusLayoutEnum.LOADING)
        }
    }

}
