package com.liulishuo.russell.internal

/** A cancel handle: invoking it cancels the work it was returned for. */
typealias Disposable = () -> Unit
