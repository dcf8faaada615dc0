/*
 * A web fragment for the class management tab. Its create factory stores the class-management URL,
 * built by WebUrl.buildUrl, under the "url" argument. It also registers the given
 * FragmentInteraction, which HomeActivity passes as itself.
 */
package com.liulishuo.kion.teacher.module.home.fragment

import android.os.Bundle
import com.liulishuo.kion.teacher.module.web.WebUrl
import com.liulishuo.kion.teacher.module.web.fragment.WebViewFragment as WebFragment
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage

/**
 * 班级管理界面
 */
class ClassesFragment : WebFragment() {

    /**
     * This page value is what the fragment reports for tracking.
     */
    override fun getPage(): UmsPage? = UmsPage.PAGE_CLASSES

    companion object {
        /**
         * Arguments are set before the fragment is returned, so they are in place before it is
         * attached.
         */
        fun create(fragmentInteraction: WebFragment.FragmentInteraction): ClassesFragment {
            val classesFragment = ClassesFragment()
            classesFragment.arguments = Bundle().apply {
                putString("url",
                    WebUrl.buildUrl(WebUrl.TeacherManagerClasses))
            }
            classesFragment.setFragmentInteraction(fragmentInteraction)
            return classesFragment
        }
    }
}
