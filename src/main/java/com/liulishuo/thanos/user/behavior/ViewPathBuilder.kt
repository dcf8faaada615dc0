/*
 * Builds a text path that identifies a view by walking up from it through its ancestors, then
 * pairs that path with an optional page id. Each level adds the view's class name, a bracketed
 * position and, when the id has a resource name, "#name". The enclosing container decides the
 * position: AdapterView and RecyclerView give adapter positions, ViewPager gives its current item,
 * and any other ViewGroup gives a sibling index. The walk stops after the android.R.id.content
 * view, and "/MainWindow" is prepended at the end. A fragment tagged on a view inserts its own
 * segment and supplies the page id.
 */
package com.liulishuo.thanos.user.behavior

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.AdapterView
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

object ViewPathBuilder {

    private const val CACHE_SIZE = 255
    /**
     * Its lookup result is the name that hasClassInHierarchy compares against each sibling's class
     * chain in getSiblingIndex.
     */
    private val classNameCache: ClassNameCache = ClassNameCache(CACHE_SIZE)

    // view holder pattern: listView & recyclerView & pager
    private const val NO_POSITION = -1

    /**
     * Requires group to be an AdapterView, because the cast throws otherwise.
     */
    private fun getAdapterViewPositionSegment(view: View, group: ViewGroup): String {
        val adapterView = group as AdapterView<*>
        val listPosition = adapterView.getPositionForView(view)
        return if (adapterView is ExpandableListView) {
            val listView = adapterView as ExpandableListView
            val packedListPosition = listView.getExpandableListPosition(listPosition)
            // A NULL packed type (value 2) means the position is neither a group nor a child, so
            // it is a header or footer. Footer example: count 10 with 2 footers, so listPosition 9
            // gives 9-(10-2), which is "[footer:1]".
            if (ExpandableListView.getPackedPositionType(packedListPosition) == 2) {
                if (listPosition < listView.headerViewsCount) {
                    "[header:$listPosition]"
                } else {
                    "[footer:" + (listPosition - (listView.count - listView.footerViewsCount)) + "]"
                }
            } else {
                val group2 = ExpandableListView.getPackedPositionGroup(packedListPosition)
                val child = ExpandableListView.getPackedPositionChild(packedListPosition)
                // A child of -1 means the packed position points at the group row itself.
                if (child != NO_POSITION) {
                    "[group:$group2,child:$child]"
                } else {
                    "[group:$group2]"
                }
            }
        } else {
            "[$listPosition]"
        }
    }

    /**
     * Uses the pager's current item, not the page that holds the view, so every page's views get
     * the index of the page on screen.
     */
    private fun getPagerPositionSegment(pager: ViewPager): String {
        return "[" + pager.currentItem + "]"
    }

    private fun getRecyclerPositionSegment(view: View, group: ViewGroup): String {
        return "[" + getRecyclerChildPosition(view, group) + "]"
    }

    /**
     * Returns -1 when the RecyclerView library is unavailable or group is not a RecyclerView. When
     * getChildAdapterPosition is unavailable, it falls back to getChildPosition.
     */
    private fun getRecyclerChildPosition(view: View, group: ViewGroup): Int {
        var childPosition = NO_POSITION
        if (ViewLibraryChecker.recyclerViewAvailable && group is RecyclerView) {
            childPosition =
                if (ViewLibraryChecker.childPositionAvailable) (group as RecyclerView).getChildAdapterPosition(view)
                else (group as RecyclerView).getChildPosition(view)
        }
        return childPosition
    }

    /**
     * Climbs the superclass chain comparing canonical names. It stops with false at the first
     * class that has no canonical name, or at Any.
     */
    private fun hasClassInHierarchy(o: Any, s: String?): Boolean {
        var clz: Class<*>? = o.javaClass
        while (clz != null) {
            if (clz.canonicalName == null) {
                return false
            }
            if (clz.canonicalName == s) {
                return true
            }
            if (clz == Any::class.java) {
                return false
            }
            clz = clz.superclass
        }
        throw NullPointerException()
    }

    fun buildViewPath(view: View): Pair<String, String?> {
        var viewInner = view
        val path = StringBuilder()
        var viewParent: ViewParent? = viewInner.parent
        var pageId: String? = null
        // The loop ends when a parent is not a ViewGroup, which is the top of the view tree.
        while (viewParent != null && viewParent is ViewGroup) {
            var positionSegment: String
            if (viewParent is AdapterView<*>) {
                positionSegment = getAdapterViewPositionSegment(viewInner, viewParent as ViewGroup)
            } else if (ViewLibraryChecker.isRecyclerViewInstance(viewParent)) {
                positionSegment = getRecyclerPositionSegment(viewInner, viewParent as ViewGroup)
            } else if (ViewLibraryChecker.isViewPagerInstance(viewParent)) {
                positionSegment = getPagerPositionSegment(viewParent as ViewPager)
            } else {
                val siblingIndex = getSiblingIndex(viewParent as ViewGroup, viewInner)
                positionSegment = "["
                // A view that is not found among its siblings gets "[-]".
                positionSegment += if (siblingIndex == -1) "-" else siblingIndex.toString() + ""
                positionSegment += "]"
            }
            val sb = StringBuilder()
            sb.append("/").append(viewInner.javaClass.canonicalName).append(positionSegment)

            val viewId = getViewIdName((viewParent as ViewGroup).context.applicationContext, viewInner)
            if (viewId != null) {
                sb.append("#").append(viewId)
            }

            // Each level is prepended, so the finished path reads from the root down, for example
            // "/MainWindow/...FrameLayout[0]#content/...Button[1]#submit".
            path.insert(0, sb)
            // The content view's own segment is kept, but no fragment check and no further
            // ancestors are added after it.
            if (android.R.id.content == viewInner.id) {
                break
            }
            // The fragment segment goes in front of the view it is tagged on and reuses that
            // view's position. A fragment found further up overwrites pageId, even with null.
            val fragmentInfo = getFragmentInfo(viewInner, positionSegment)
            if (!TextUtils.isEmpty(fragmentInfo.first)) {
                path.insert(0, fragmentInfo.first)
                pageId = fragmentInfo.second
            }
            viewInner = viewParent as View
            viewParent = (viewParent as ViewGroup).parent
        }
        path.insert(0, getRootPathSegment())
        return Pair(path.toString(), pageId)
    }

    private fun getViewIdName(context: Context, view: View): String? {
        val id = view.id
        // -1 is the no-id value. Ids with no resource entry, such as generated ones, also give
        // null.
        return if (NO_POSITION == id) null else try {
            context.resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    // A view with an id gets 0; otherwise its index among siblings of the same class without a different id
    private fun getSiblingIndex(group: ViewGroup?, view: View): Int {
        if (group == null) {
            return NO_POSITION
        }
        val viewId = getViewIdName(group.context.applicationContext, view)
        if (!TextUtils.isEmpty(viewId)) {
            return 0
        }
        val classNameForCompare = classNameCache[view.javaClass]
        var cursor = 0
        val n = group.childCount
        for (i in 0 until n) {
            val child = group.getChildAt(i)
            // Subclasses match too. With children TextView, Button and the target TextView, the
            // Button counts because it extends TextView, so the target gets index 2.
            if (!hasClassInHierarchy(child, classNameForCompare)) continue
            val childId = getViewIdName(group.context.applicationContext, child)
            if (viewId != null && viewId != childId) continue
            if (child === view) {
                return cursor
            }
            cursor++
        }
        // Returns -1 when view is not a child of group.
        return NO_POSITION
    }

    private fun getFragmentInfo(view: View, positionSegment: String?): Pair<String, String?> {
        val path = StringBuilder()
        // The tag is read with a key from this module's R class, so a fragment segment appears
        // only if a Fragment was stored under that key.
        val tag = view.getTag(R.id.thanos_tag_key_fragment)
        var pageId: String? = null
        if (tag is Fragment) {
            val fragment = tag
            path.append("/").append(fragment.javaClass.canonicalName).append(
                positionSegment)
            val tagId = view.getTag(R.id.thanos_tag_key_page_id)
            // A page id is taken only when the page-id tag holds a String.
            if (tagId != null && tagId is String) {
                pageId = tagId
            }
        }
        return Pair(path.toString(), pageId)
    }

    private fun getRootPathSegment(): String {
        return "/MainWindow"
    }


}
