package app.checkout

import app.dialog.ErrorModel

/**
 * An error whose one button retries.
 */
data class RetryErrorModel(val titleResId: Int, val messageResId: Int, val retry: () -> Unit) : ErrorModel()
