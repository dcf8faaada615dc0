package com.liulishuo.russell.tencentauth

import com.tencent.tauth.UiError

/**
 * The exception reported when QQ login fails with a [UiError].
 */
data class QQLoginError(val uiError: UiError?) :
    Exception("QQ login error: ${uiError?.errorCode}: ${uiError?.errorMessage}\n"
        + "${uiError?.errorDetail}")
