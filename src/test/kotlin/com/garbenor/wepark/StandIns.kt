package com.garbenor.wepark

import standin.BackendServer
import standin.SocketServer
import java.util.function.Function

/**
 * Starts the backend and socket stand-ins once per JVM on free ports of 127.0.0.1 and points the
 * app's settings (network/Apis.kt) at them, before any test touches Apis. Each Robolectric sandbox
 * loads its own copy of this class, so the state lives in the system properties. lastCode reads
 * the SMS codes the backend issued, as a user reads its log; markPaid plays the payment service's
 * notice for an order left unpaid by WeChat or Alipay.
 */
object StandIns {
    private const val LAST_CODE = "wepark.test.lastCode"
    private const val LAST_ORDER = "wepark.test.lastOrder"
    private const val MARK_PAID = "wepark.test.markPaid"

    fun ensure() {
        val props = System.getProperties()
        // All sandboxes share the JVM's system properties. Locking on them makes the
        // check-and-start run once, even when two callers arrive together.
        synchronized(props) {
            if (props[LAST_CODE] == null) {
                // Port 0 lets the system pick a free port, which port() reads back.
                val backend = BackendServer.start(0)
                val socket = SocketServer.start(0)
                props.setProperty("wepark.baseUrl", "http://127.0.0.1:${backend.port()}/")
                props.setProperty("wepark.gameRecordUrl", "http://127.0.0.1:${backend.port()}/v7/user_api/general/gameRecord")
                props.setProperty("wepark.socketHost", "127.0.0.1")
                props.setProperty("wepark.socketPort", socket.port().toString())
                // Kept as java.util.function.Function, a JDK type from the shared boot loader, so
                // every sandbox's copy of this class can cast and call it.
                props[LAST_CODE] = Function<String, String?> { backend.lastCode(it) }
                props[LAST_ORDER] = Function<String, String?> { backend.lastOrderId(it) }
                props[MARK_PAID] = Function<String, Unit> { backend.markPaid(it) }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> call(key: String, arg: String): T {
        ensure()
        return (System.getProperties()[key] as Function<String, T>).apply(arg)
    }

    fun lastCode(phone: String): String? = call(LAST_CODE, phone)

    /** The id of the user's newest order on the backend, or null. */
    fun lastOrderId(userId: String): String? = call(LAST_ORDER, userId)

    fun markPaid(orderId: String) = call<Unit>(MARK_PAID, orderId)
}
