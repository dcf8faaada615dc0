/*
 * Builds a callback model from a JSON object by copying its "listener" string into the methodName
 * inherited from BaseJSCallbackModel.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.liulishuo.brick.util.JsonSafeHelper

import java.io.Serializable

import org.json.JSONObject

class OnActiveJSCallbackModel : BaseJSCallbackModel(), Serializable {

    companion object {

        /**
         * Only the "listener" key is read; any other keys in the JSON are ignored.
         */
        fun parse(json: JSONObject): OnActiveJSCallbackModel {
            val jsCallbackModel = OnActiveJSCallbackModel()
            val methodName: String = JsonSafeHelper.getString(json, "listener")
            jsCallbackModel.methodName = methodName
            return jsCallbackModel
        }
    }
}
