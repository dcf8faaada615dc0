/*
 * Builds a tracking event from a JS action object by taking out its action name, laying down the
 * optional page payload's name, category and params, then copying every remaining action key over
 * them.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.liulishuo.brick.util.JsonUtils
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class ActionTrackPayloadModel(
    var action: String,
    var paramsMap: HashMap<String, String>
) : Serializable {

    companion object {

        @Throws(JSONException::class)
        fun parse(actionParam: JSONObject, pageTrackPayload: PageTrackPayloadModel?): ActionTrackPayloadModel {
            val action = JsonUtils.optString(actionParam, "action")

            // This changes the caller's JSONObject and keeps the action name out of the params
            // map.
            actionParam.remove("action")

            val hashMap = HashMap<String, String>()
            hashMap["page_name"] = pageTrackPayload?.pageName ?: ""
            hashMap["category"] = pageTrackPayload?.category ?: ""
            hashMap.putAll(pageTrackPayload?.paramsMap ?: emptyMap())

            // Later puts win, so an action key named category replaces the page value.
            actionParam.keys().forEach {
                hashMap[it] = actionParam.getString(it)
            }

            return ActionTrackPayloadModel(action, hashMap)
        }
    }

}
