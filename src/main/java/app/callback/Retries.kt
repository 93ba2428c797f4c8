package app.callback

import ch.datatrans.payment.exception.BackendException

/**
 * The backend refused the request; invoking this runs it again.
 */
class ResultRetry(val error: BackendException, private val request: () -> Unit) : () -> Unit {
    override fun invoke() = request()
}

/**
 * The backend could not be reached; invoking this runs the request again.
 */
class ConnectionRetry(private val request: () -> Unit) : () -> Unit {
    override fun invoke() = request()
}

/**
 * The backend could not serve the request; invoking this runs it again.
 */
class ServiceRetry(val error: Exception, private val request: () -> Unit) : () -> Unit {
    override fun invoke() = request()
}
