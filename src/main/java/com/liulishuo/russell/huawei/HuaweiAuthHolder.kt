/*
 * Holds one shared processor that adds the HUAWEI provider to an implicit OAuth request and hands
 * it to InitiateOAuthImplicit.
 */
package com.liulishuo.russell.huawei

import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.InitiateOAuthImplicit
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.Processor

object HuaweiAuthHolder {
val authFlow: Processor<InitiateOAuthImplicitWithoutProvider, AuthenticationResult> =
    HuaweiAuthProcessor(InitiateOAuthImplicit)
}
