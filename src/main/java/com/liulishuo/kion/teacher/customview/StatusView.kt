/*
 * Shows an error panel, inflated from view_error, in place of a content view: show hides the
 * passed view and reveals this panel, and hide reverses both. The description and refresh views
 * are looked up once in each constructor and reused by every later call. A click handler reaches
 * the refresh button only through setRefreshListener. Whether that button appears depends on
 * network availability at the moment show runs.
 */
package com.liulishuo.kion.teacher.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.liulishuo.brick.util.NetWorkHelper
import com.liulishuo.kion.teacher.R

class StatusView : FrameLayout {

  private var tvDescription: TextView? = null
  private var tvRefresh: TextView? = null

  constructor(context: Context) : super(context) {
    // With this view passed as root, the layout is attached as children and inflate returns this
    // view, so findViewById searches the new children.
    LayoutInflater.from(context).inflate(R.layout.view_error, this).apply {
      tvDescription = findViewById(R.id.tvDescription)
      tvRefresh = findViewById(R.id.stvRefresh)
    }
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.view_error, this).apply {
      tvDescription = findViewById(R.id.tvDescription)
      tvRefresh = findViewById(R.id.stvRefresh)
    }
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
      : super(context, attrs, defStyleAttr) {
    LayoutInflater.from(context).inflate(R.layout.view_error, this).apply {
      tvDescription = findViewById(R.id.tvDescription)
      tvRefresh = findViewById(R.id.stvRefresh)
    }
  }

  fun setRefreshListener(listener: OnClickListener) {
    tvRefresh?.setOnClickListener(listener)
  }

  /**
   * If NetWorkHelper.isNetworkAvailable(context) is false, the passed description is ignored and the refresh button
   * is shown. Otherwise the refresh button is hidden. Either way, the given view is hidden.
   */
  fun show(description: String? = "加载失败，请点击重试", view: View?) {
    if (!NetWorkHelper.isNetworkAvailable(context)) {
      tvDescription?.text = "加载失败，请点击重试"
      tvDescription?.visibility = View.VISIBLE
      tvRefresh?.visibility = View.VISIBLE
    } else {
      tvDescription?.text = description
      tvDescription?.visibility = View.VISIBLE
      // Here the panel shows only the description; a null description leaves the text empty.
      tvRefresh?.visibility = View.GONE
    }

    view?.visibility = View.GONE
    visibility = View.VISIBLE
  }

  fun hide(view: View?) {
    view?.visibility = View.VISIBLE
    visibility = View.GONE
  }
}
