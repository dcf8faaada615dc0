/*
 * Turns a JSON object into a callback model whose methodName, inherited from BaseJSCallbackModel,
 * is the object's "listener" string.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.liulishuo.brick.util.JsonSafeHelper

import java.io.Serializable

import org.json.JSONObject

class OnSuspendJSCallbackModel : BaseJSCallbackModel(), Serializable{

    companion object {
        /**
         * A fresh model is made on each call, and nothing but "listener" is taken from the JSON.
         */
        fun parse(json: JSONObject): OnSuspendJSCallbackModel {
            val jsCallbackModel = OnSuspendJSCallbackModel()
            val methodName: String = JsonSafeHelper.getString(json, "listener")
            jsCallbackModel.methodName = methodName
            return jsCallbackModel
        }
    }
}
