/*
 * Checks once, when the companion is first used, whether the RecyclerView and ViewPager classes
 * are present and whether RecyclerView declares getChildAdapterPosition(View). It exposes the
 * results as flags and as type tests.
 */
package com.liulishuo.thanos.user.behavior

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

class ViewLibraryChecker {

    companion object {
        var childPositionAvailable = true

        var recyclerViewAvailable = true

        var viewPagerAvailable = true


        /**
         * All flags start true and are only ever lowered. A missing RecyclerView class also clears
         * childPositionAvailable, while a missing method clears only that flag.
         */
        init {
            try {
                Class.forName("androidx.recyclerview.widget.RecyclerView")
                    .getDeclaredMethod("getChildAdapterPosition", View::class.java)
            } catch (e: ClassNotFoundException) {
                recyclerViewAvailable = false
                childPositionAvailable = false
            } catch (e: NoSuchMethodException) {
                childPositionAvailable = false
            }

            try {
                Class.forName("androidx.viewpager.widget.ViewPager")
            } catch (e: ClassNotFoundException) {
                viewPagerAvailable = false
            }

        }

        fun isRecyclerViewInstance(other: Any?): Boolean {
            // The availability flag is tested first, so the type check runs only when the class
            // was found.
            return recyclerViewAvailable && other != null && other is RecyclerView
        }

        fun isViewPagerInstance(other: Any?): Boolean {
            return viewPagerAvailable && other != null && other is ViewPager
        }
    }


}
