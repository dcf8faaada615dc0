/*
 * Empty serializable type that carries no fields or behavior.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import java.io.Serializable

class ShareConfigModel : Serializable
