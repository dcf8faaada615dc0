/*
 * Shows the app-update download state in an inflated layout. It is hidden when idle. While
 * downloading it shows a large description, a progress bar and progress text. On error it shows a
 * smaller grey failure message and a refresh button. Callers switch modes by assigning
 * currentStatus, which reruns update(), and feed each new value to showProgress;
 * setRefreshListener wires up the retry action. showProgress never changes visibility, so its
 * output only appears once the status is downloading.
 */
package com.liulishuo.kion.teacher.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.liulishuo.kion.teacher.R

class AppUpdateProgressStatusView : FrameLayout {

    private var tvDescription: TextView? = null
    private var tvRefresh: TextView? = null
    private var pbProgress: ProgressBar? = null
    private var tvProgress: TextView? = null

    /**
     * Each constructor inflates the same layout into this view and caches the four children; later
     * code reaches them through safe calls, so a child that is not found is skipped.
     */
    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_app_update_with_progress, this)
        tvDescription = view.findViewById(R.id.tvDescription)
        tvRefresh = view.findViewById(R.id.stvRefresh)
        pbProgress = view.findViewById(R.id.view_download_pb)
        tvProgress = view.findViewById(R.id.tv_progress)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_app_update_with_progress, this)
        tvDescription = view.findViewById(R.id.tvDescription)
        tvRefresh = view.findViewById(R.id.stvRefresh)
        pbProgress = view.findViewById(R.id.view_download_pb)
        tvProgress = view.findViewById(R.id.tv_progress)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_app_update_with_progress, this)
        tvDescription = view.findViewById(R.id.tvDescription)
        tvRefresh = view.findViewById(R.id.stvRefresh)
        pbProgress = view.findViewById(R.id.view_download_pb)
        tvProgress = view.findViewById(R.id.tv_progress)
    }

    /**
     * Assigning a status re-renders at once through update(). The initializer does not run the
     * setter, so the view keeps its inflated visibility until the first assignment.
     */
    var currentStatus: Int = STATUS_IDL
        set(value) {
            field = value
            update()
        }

    /**
     * A value other than the three known statuses leaves the view unchanged.
     */
    private fun update() {
        if (currentStatus == STATUS_IDL) {
            visibility = View.GONE
        } else if (currentStatus == STATUS_DOWNLOADING) {
            visibility = View.VISIBLE

            tvDescription?.apply {
                visibility = View.VISIBLE
                setText(R.string.apk_downloading)
                textSize = 20f
                setTextColor(ContextCompat.getColor(context, R.color.colorTextBlack))
            }
            tvProgress?.apply {
                visibility = View.VISIBLE
            }
            pbProgress?.apply {
                visibility = View.VISIBLE
            }
            tvRefresh?.apply {
                visibility = View.GONE
            }
        } else if (currentStatus == STATUS_ERROR) {
            visibility = View.VISIBLE
            pbProgress?.apply {
                visibility = View.GONE
            }
            tvDescription?.apply {
                visibility = View.VISIBLE
                setText(R.string.app_download_fail)
                textSize = 14f
                setTextColor(Color.parseColor("#717877"))
            }
            tvProgress?.apply {
                visibility = View.GONE
            }
            tvDescription?.setText(R.string.app_download_fail)
            tvRefresh?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The listener goes on the refresh text, which is visible only in error mode.
     */
    fun setRefreshListener(listener: OnClickListener) {
        tvRefresh?.setOnClickListener(listener)
    }

    /**
     * The value goes unchanged to both the bar and the format argument: for 42, the bar's progress
     * becomes 42 and 42 is formatted into the progress string.
     */
    @SuppressLint("StringFormatMatches")
    fun showProgress(progress: Int) {
        tvDescription?.setText(R.string.apk_downloading)
        tvProgress?.text = context.getString(R.string.app_download_progress, progress)
        pbProgress?.progress = progress
    }

    /**
     * These are the values update() compares against; STATUS_IDL hides the whole view.
     */
    companion object {
        val STATUS_IDL = 0
        var STATUS_DOWNLOADING = 1
            private set
        var STATUS_ERROR = 2
            private set
    }
}
