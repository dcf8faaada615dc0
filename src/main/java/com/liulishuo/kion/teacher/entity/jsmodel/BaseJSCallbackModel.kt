/*
 * Base for JS callback models; reading methodName before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

abstract class BaseJSCallbackModel {
    lateinit var methodName: String
}
