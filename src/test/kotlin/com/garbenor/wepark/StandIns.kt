package com.garbenor.wepark

import standin.BackendServer
import standin.SocketServer
import java.net.URL
import java.util.function.Function

/**
 * Starts the backend and socket stand-ins once per JVM, on the ports the build's settings give
 * (each Robolectric sandbox loads its own copy of this class, so the state lives in the system
 * properties), and reads the SMS codes the backend issued as a user reads its log.
 */
object StandIns {
    private const val LAST_CODE = "wepark.test.lastCode"

    fun ensure() {
        val props = System.getProperties()
        synchronized(props) {
            if (props[LAST_CODE] == null) {
                val backend = BackendServer.start(URL(System.getProperty("wepark.baseUrl")).port)
                SocketServer.start(System.getProperty("wepark.socketPort").toInt())
                props[LAST_CODE] = Function<String, String?> { backend.lastCode(it) }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun lastCode(phone: String): String? {
        ensure()
        return (System.getProperties()[LAST_CODE] as Function<String, String?>).apply(phone)
    }
}
