package app.callback

import app.payment.GatewayParseException

import backend.NetworkException

import ch.datatrans.payment.exception.BackendException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs requests in the scope and turns their failures into the listener's calls: a connection
 * failure offers a retry; a recoverable refusal or unreadable answer offers one through the
 * dialogs; anything else is an error.
 */
class RequestExecutor(private val scope: CoroutineScope, private val listener: PaymentResultListener) {

    fun execute(recoverable: Boolean, request: suspend () -> Unit) {
        scope.launch {
            try {
                request()
            } catch (e: NetworkException) {
                listener.notifyStatus(ConnectionRetry { execute(recoverable, request) })
            } catch (e: BackendException) {
                if (recoverable) listener.notifyResult(ResultRetry(e) { execute(recoverable, request) }) else listener.notifyError(e)
            } catch (e: GatewayParseException) {
                if (recoverable) listener.notifyEvent(ServiceRetry(e) { execute(recoverable, request) }) else listener.notifyError(e)
            } catch (e: Exception) {
                listener.notifyError(e)
            }
        }
    }
}
