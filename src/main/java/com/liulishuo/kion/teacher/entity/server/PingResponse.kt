/*
 * Carries the single ok flag of a ping reply.
 */
package com.liulishuo.kion.teacher.entity.server

data class PingResponse(val ok: Boolean)
