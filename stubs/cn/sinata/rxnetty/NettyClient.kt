// Stand-in for the maker's socket library (cn.sinata.rxnetty), written from the app's callers:
// a plain TCP client that exchanges newline-delimited text messages.
package cn.sinata.rxnetty

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Connects to host:port on a background thread (again every 5 s while the server is away), hands
 * each received line to the message listeners and tells the connect listener once connected.
 */
class NettyClient private constructor() {

    companion object {
        private val client = NettyClient()

        @JvmStatic
        fun getInstance(): NettyClient = client
    }

    private val messageListeners = CopyOnWriteArrayList<OnMessageListener>()
    private var connectListener: OnConnectListener? = null
    @Volatile
    private var writer: PrintWriter? = null
    private var worker: Thread? = null

    @Synchronized
    fun init(context: Context, host: String, port: Int, ssl: Boolean) {
        if (worker != null) return
        worker = Thread({ run(host, port) }, "NettyClient").apply {
            isDaemon = true
            start()
        }
    }

    private fun run(host: String, port: Int) {
        while (true) {
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, port), 5000)
                    val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
                    writer = PrintWriter(socket.getOutputStream().bufferedWriter(Charsets.UTF_8), true)
                    connectListener?.onConnected()
                    while (true) {
                        val line = reader.readLine() ?: break
                        messageListeners.forEach { it.onMessageReceived(line) }
                    }
                }
            } catch (e: Exception) {
                System.err.println("NettyClient: ${e.message}")
            }
            writer = null
            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    fun addOnMessageListener(listener: OnMessageListener) {
        messageListeners.add(listener)
    }

    fun setOnConnectListener(listener: OnConnectListener) {
        connectListener = listener
        if (writer != null) listener.onConnected()
    }

    fun sendMessage(message: String) {
        writer?.println(message)
    }
}
