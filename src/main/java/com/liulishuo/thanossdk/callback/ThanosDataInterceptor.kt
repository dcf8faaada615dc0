/*
 * Hooks that receive client log, error and custom performance records together with app, device,
 * OS and user fields. Each hook returns a Boolean that defaults to false, and the code that calls
 * these hooks decides what a true result means. An implementer overrides only the record kinds it
 * wants to see.
 */
package com.liulishuo.thanossdk.callback

import thanos.OSType

interface ThanosDataInterceptor {

    /**
     * userId defaults to "unknown" and category to 8, while line, file, method and tag may be
     * null.
     */
    fun interceptClientLogData(appId: String,
                               deviceId: String,
                               appVersion: String,
                               osType: OSType,
                               osVersion: String,
                               deviceModel: String,
                               userId: String = "unknown",
                               level: Int,
                               message: String,
                               category: Int = 8,
                               line: Int?,
                               file: String?,
                               method: String?,
                               tag: String?): Boolean { return false }

    /**
     * Carries the same identity fields as a client log, plus the domain, code and description of a
     * reported error.
     */
    fun interceptClientErrorLogData(appId: String,
                                    deviceId: String,
                                    appVersion: String,
                                    osType: OSType,
                                    osVersion: String,
                                    deviceModel: String,
                                    userId: String = "unknown",
                                    domain: String,
                                    code: Int,
                                    errorDescription: String): Boolean { return false }


    /**
     * Both value (a Double) and duration (a Long) are passed, and attributes has no default here,
     * unlike writeCustomPerformance.
     */
    fun interceptClientCustomPerformanceData(appId: String,
                                             deviceId: String,
                                             appVersion: String,
                                             osType: OSType,
                                             osVersion: String,
                                             deviceModel: String,
                                             userId: String = "unknown",
                                             domain: String,
                                             action: String,
                                             value: Double,
                                             duration: Long,
                                             attributes: Map<String, String>): Boolean { return false }


}
