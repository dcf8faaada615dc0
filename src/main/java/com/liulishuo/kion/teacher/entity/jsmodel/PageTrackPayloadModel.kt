/*
 * Splits a page-tracking JSON payload into a page name, a category and a string map of every other
 * key. Parsing mutates the caller's JSONObject, so it cannot be parsed twice for the same fields.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.liulishuo.brick.util.JsonSafeHelper

import java.io.Serializable
import java.util.HashMap

import org.json.JSONObject

data class PageTrackPayloadModel(var pageName: String, var category: String,
                                 var paramsMap: HashMap<String, String>) : Serializable {

    companion object {
        fun parse(jsonParam: JSONObject): PageTrackPayloadModel {
            val pageName = JsonSafeHelper.getString(jsonParam, "pageName")
            // Removing pageName and category first keeps them out of paramsMap built below.
            jsonParam.remove("pageName")
            val category = JsonSafeHelper.getString(jsonParam, "category")
            jsonParam.remove("category")
            // every remaining key becomes a tracking parameter
            val map = HashMap<String, String>()
            val keys = jsonParam.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Non-string values are stored as their text, e.g.
                // {"pageName":"home","category":"c","id":3} gives paramsMap {"id":"3"}.
                val value = jsonParam.getString(key)
                map[key] = value
            }
            return PageTrackPayloadModel(pageName, category, map)
        }
    }
}
