package com.liulishuo.russell.weibo

/**
 * The original failure is kept as the cause so its trace stays visible.
 */
class WeiboNotInitializedException(cause:Exception):Exception("Weibo is not initialized", cause)
