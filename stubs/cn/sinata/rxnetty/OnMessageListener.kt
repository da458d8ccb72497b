// Stand-in for the maker's socket library (cn.sinata.rxnetty), written from the app's callers.
package cn.sinata.rxnetty

interface OnMessageListener {
    fun onMessageReceived(message: String?)
}
