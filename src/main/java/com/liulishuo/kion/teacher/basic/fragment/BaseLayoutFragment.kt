/*
 * Template fragment: onCreate runs handleArguments then initData, onCreateView inflates the layout
 * named by getLayoutResId, and onViewCreated runs initView, initViews and initListeners in that
 * order. Subscriptions added to getDisposables are cleared each time the view is destroyed.
 */
package com.liulishuo.kion.teacher.basic.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.liulishuo.kion.teacher.R
import com.liulishuo.thanossdk.FragmentListeners
import com.liulishuo.thanossdk.utils.FragmentUtils
import com.liulishuo.thanossdk.utils.TimeUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseLayoutFragment : BaseUmsFragment() {

    //region lifecycle

    private var rootView: View? = null

    fun onBackPressed() {
        _mActivity.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleArguments()
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        @LayoutRes
        val layoutResId: Int = getLayoutResId()
        // Both layout hooks default to 0, so a fragment that overrides neither fails here.
        if (layoutResId == 0) {
            throw RuntimeException("You need implements getLayoutResId method and return the right layoutResId?")
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutResId, container, false)

        // When FragmentUtils.isFragment accepts this fragment, the framework gets whatever
        // filterFragmentView returns for rootView, given the current time in microseconds and an
        // id resource number as a string.
        val layoutView = if (FragmentUtils.isFragment(this)) {
            FragmentListeners.filterFragmentView(
                this,
                TimeUtils.currentTimeMicros(),
                R.id.thanos_random_page_id_fragment_sakurajiang.toString(),
                rootView
            )
        } else {
            rootView
        }
        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
        initListeners()
    }

    // The template's hooks; each fragment overrides those it needs.
    protected open fun handleArguments() {}

    protected open fun initData() {}

    // Fragments name their layout in either hook.
    @LayoutRes
    protected open fun getLayoutResId(): Int = getLayoutId()

    @LayoutRes
    protected open fun getLayoutId(): Int = 0

    protected open fun initView() {}

    protected open fun initViews() {}

    protected open fun initListeners() {}


    //endregion

    private val disposables: CompositeDisposable = CompositeDisposable()

    fun getDisposables(): CompositeDisposable = disposables

    /**
     * clear rather than dispose keeps the container usable, so a recreated view can add
     * subscriptions again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

}
