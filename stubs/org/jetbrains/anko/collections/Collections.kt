// Stand-in for Anko's collection helpers (org.jetbrains.anko.collections), written from the app's callers.
package org.jetbrains.anko.collections

inline fun <T> List<T>.forEachWithIndex(f: (Int, T) -> Unit) {
    for (i in indices) f(i, get(i))
}
