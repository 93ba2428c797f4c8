package app.di

import app.callback.ResultRetry
import app.callback.ServiceRetry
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

    /** The backend refused: the button asks again, dismissing gives up. */
    fun resultRetryModel(retry: ResultRetry, dismiss: () -> Unit) = ErrorDialogModel(
        R.string.datatrans_sdk_error_title_payment,
        R.string.datatrans_sdk_error_message_generic,
        retry,
        dismiss
    )

    /** The backend's answer could not be read: the button asks again, dismissing gives up. */
    fun serviceRetryModel(retry: ServiceRetry, dismiss: () -> Unit) = ErrorDialogModel(
        R.string.datatrans_sdk_error_title_generic,
        R.string.datatrans_sdk_error_message_generic,
        retry,
        dismiss
    )
}
