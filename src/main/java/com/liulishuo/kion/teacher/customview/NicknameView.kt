/*
 * A compound view showing a nickname beside a gender icon, both from an inflated layout; callers
 * fill it through initNickname.
 */
package com.liulishuo.kion.teacher.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.entity.server.GenderEnum
import kotlin.jvm.JvmOverloads

class NicknameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val tvNickname: TextView
    private val ivGender: AppCompatImageView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_nickname, this)
        tvNickname = view.findViewById(R.id.tvNickname)
        ivGender = view.findViewById(R.id.ivGender)
    }

    /**
     * GenderEnum.build maps the gender string to the enum whose drawable is shown; how null or
     * empty input maps is up to that builder.
     */
    fun initNickname(nickname: String? = "", gender: String? = "") {
        tvNickname.text = nickname
        val ge = GenderEnum.build(gender)
        ivGender.setImageResource(ge.drawableRes)
    }
}
