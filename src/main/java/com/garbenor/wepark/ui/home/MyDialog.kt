package com.garbenor.wepark.ui.home

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

/**
 * Builds PlaceDetailActivity's plain dialogs; a screen reaches it as [dialogFactory].
 */
class MyDialog(private val context: Context) {

    interface PayConfirmDialogListener {
        fun sure()
        fun cancel()
    }

    interface MyDialogItemListener {
        fun itemClick(position: Int)
    }

    /**
     * A confirmation with two buttons. [mobile], when known, is shown under the message as the
     * account the booking goes to.
     */
    fun createPayConfirmDialog(
        cancelable: Boolean,
        title: String,
        message: String,
        mobile: String?,
        sureText: String,
        cancelText: String,
        listener: PayConfirmDialogListener
    ): Dialog {
        // A null or empty mobile leaves the message unchanged. Otherwise the account follows after
        // a blank line.
        val text = if (mobile.isNullOrEmpty()) message else "$message\n\n账号：$mobile"
        // Each button runs its listener as the dialog closes.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(text)
            .setCancelable(cancelable)
            .setPositiveButton(sureText) { _, _ -> listener.sure() }
            .setNegativeButton(cancelText) { _, _ -> listener.cancel() }
            .create()
    }

    /**
     * A titled list; tapping an item closes the dialog and reports the item's index.
     */
    fun createMyDialog(title: String, items: List<String>, listener: MyDialogItemListener): Dialog {
        // "which" is the tapped item's index in items, because toTypedArray keeps their order.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> listener.itemClick(which) }
            .create()
    }
}

/** The dialog builder for this screen. */
val Context.dialogFactory: MyDialog
    get() = MyDialog(this)
