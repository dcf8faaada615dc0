package com.liulishuo.russell.tencentauth

import com.liulishuo.russell.Marker

/**
 * A [Marker] exception reported when the user cancels QQ login.
 */
class QQLoginCancelledException :
    Exception("QQ login is cancelled."),
    Marker
