// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

/** A library event on EventBus; code 100 (BaseActivity.KEYBOARD_HIDDEN): the soft keyboard closed. */
class BaseEvent(val code: Int)
