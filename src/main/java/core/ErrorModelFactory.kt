package core

import app.di.DialogHelper
import app.dialog.ErrorDialogModel

import ch.datatrans.payment.R

object ErrorModelFactory {

    /** The connection failed: retry or give up. */
    fun connectionError(retry: () -> Unit, dismiss: () -> Unit) = DialogHelper.buildDialog(retry, dismiss)

    /** The secure connection could not be made: retry or give up. */
    fun secureConnectionError(retry: () -> Unit, dismiss: () -> Unit) = ErrorDialogModel(
        R.string.datatrans_sdk_error_title_generic,
        R.string.datatrans_sdk_error_message_generic,
        retry,
        dismiss
    )
}
