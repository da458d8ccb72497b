package com.garbenor.wepark

import standin.BackendServer
import standin.SocketServer
import java.util.function.Function

/**
 * Starts the backend and socket stand-ins once per JVM on free ports of 127.0.0.1 and points the
 * app's settings (network/Apis.kt) at them, before any test touches Apis. Each Robolectric sandbox
 * loads its own copy of this class, so the state lives in the system properties. lastCode reads
 * the SMS codes the backend issued, as a user reads its log.
 */
object StandIns {
    private const val LAST_CODE = "wepark.test.lastCode"

    fun ensure() {
        val props = System.getProperties()
        synchronized(props) {
            if (props[LAST_CODE] == null) {
                val backend = BackendServer.start(0)
                val socket = SocketServer.start(0)
                props.setProperty("wepark.baseUrl", "http://127.0.0.1:${backend.port()}/")
                props.setProperty("wepark.gameRecordUrl", "http://127.0.0.1:${backend.port()}/v7/user_api/general/gameRecord")
                props.setProperty("wepark.socketHost", "127.0.0.1")
                props.setProperty("wepark.socketPort", socket.port().toString())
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
