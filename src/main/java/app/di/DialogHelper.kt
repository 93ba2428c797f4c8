package app.di

import app.dialog.ErrorDialogModel

import ch.datatrans.payment.R

object DialogHelper {

    /** The connection dialog: its button retries, dismissing it gives up. */
    fun buildDialog(retry: () -> Unit, dismiss: () -> Unit) = ErrorDialogModel(
        R.string.datatrans_sdk_error_title_generic,
        R.string.datatrans_sdk_error_message_connection_retry,
        retry,
        dismiss
    )
}
