package com.liulishuo.kion.teacher.utils

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

/**
 * Builds styled text for a TextView: each append starts a segment, and the setters that follow
 * style that segment; create() puts the text into the view (clickable when a segment has a click
 * span).
 */
class SpanUtils private constructor(private val textView: TextView) {

    companion object {
        fun with(textView: TextView) = SpanUtils(textView)

        fun of(textView: TextView) = SpanUtils(textView)
    }

    private val builder = SpannableStringBuilder()
    private var segmentStart = 0
    private var hasClickSpan = false

    fun append(text: CharSequence): SpanUtils {
        segmentStart = builder.length
        builder.append(text)
        return this
    }

    private fun span(what: Any): SpanUtils {
        builder.setSpan(what, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setBold() = span(StyleSpan(Typeface.BOLD))

    fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        hasClickSpan = true
        return span(clickSpan)
    }

    fun create(): SpannableStringBuilder {
        if (hasClickSpan) {
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.highlightColor = Color.TRANSPARENT
        }
        textView.text = builder
        return builder
    }
}
