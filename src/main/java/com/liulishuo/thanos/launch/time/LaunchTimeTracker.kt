/*
 * Holds the current launch's six microsecond timestamps as process-wide mutable state. They are
 * written only through chainable setters and read by AppLaunchTimeCollector to compute durations.
 * Every field starts at 0, and 0 also means not recorded: the collector compares
 * hotLaunchStartUsec with 0 to choose its fallback start time.
 */
package com.liulishuo.thanos.launch.time

object LaunchTimeTracker {

    var launchStartUsec = 0L
        private set(value) {
            field = value
        }

    var initializeEndUsec = 0L
        private set(value) {
            field = value
        }

    var createEndUsec = 0L
        private set(value) {
            field = value
        }

    var pageAppearUsec = 0L
        private set(value) {
            field = value
        }

    var pageFinishedUsec = 0L
        private set(value) {
            field = value
        }

    var hotLaunchStartUsec = 0L
        private set(value) {
            field = value
        }


    /**
     * Called after each record is emitted, so every timestamp reads 0 again for the next launch.
     */
    fun clean(): LaunchTimeTracker {
        launchStartUsec = 0L
        initializeEndUsec = 0L
        createEndUsec = 0L
        pageAppearUsec = 0L
        pageFinishedUsec = 0L
        hotLaunchStartUsec = 0L
        return this
    }

    fun setLaunchStartUsec(value: Long): LaunchTimeTracker {
        launchStartUsec = value
        return this
    }

    fun setInitializeEndUsec(value: Long): LaunchTimeTracker {
        initializeEndUsec = value
        return this
    }

    fun setCreateEndUsec(value: Long): LaunchTimeTracker {
        createEndUsec = value
        return this
    }

    fun setPageAppearUsec(value: Long): LaunchTimeTracker {
        pageAppearUsec = value
        return this
    }

    fun setHotLaunchStartUsec(value: Long): LaunchTimeTracker {
        hotLaunchStartUsec = value
        return this
    }

    fun setPageFinishedUsec(value: Long): LaunchTimeTracker {
        pageFinishedUsec = value
        return this
    }
}
