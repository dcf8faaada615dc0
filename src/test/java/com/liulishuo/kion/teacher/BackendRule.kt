package com.liulishuo.kion.teacher

import backend.BackendServer
import org.junit.rules.ExternalResource

/** The backend stand-in, started before a test class and stopped after it (use as a @ClassRule). */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer
        private set

    override fun before() {
        server = BackendServer.start()
    }

    override fun after() = server.stop()
}
