package com.liulishuo.thanossdk.utils

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * Fragment helpers that tolerate the Fragment class being absent at runtime.
 */
internal object FragmentUtils {
    /**
     * Returns null for non-Fragments. Catching Throwable covers the error the type check raises
     * when the Fragment class is missing.
     */
    fun getFragmentActivity(fragment: Any): Activity? {
        try {
            if (fragment is Fragment) return fragment.activity
        } catch (ignore: Throwable) {
            // this throws if the Fragment class is not present at runtime
        }

        try {
            if (fragment is Fragment) return fragment.activity
        } catch (ignore: Throwable) {
            // this throws if the Fragment class is not present at runtime
        }

        return null
    }

    /**
     * Returns false for non-Fragments and when the Fragment class is missing at runtime.
     */
    fun isFragment(any: Any): Boolean {
        try {
            if (any is Fragment) return true
        } catch (ignore: Throwable) {
            // this throws if the Fragment class is not present at runtime
        }

        try {
            if (any is Fragment) return true
        } catch (ignore: Throwable) {
            // this throws if the Fragment class is not present at runtime
        }

        return false
    }
}
