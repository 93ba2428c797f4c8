/*
 * Runs a gateway token request inside the executor and passes the token and its transaction id to
 * a listener. The request is built by app.payment.TokenRequest, with the customer's extras as the
 * options' customer info. A response without a token becomes a GatewayParseException that carries
 * the gateway's error text.
 */
package app.tokenrequest

import app.callback.RequestExecutor
import app.payment.GatewayParseException
import app.transaction.CustomerInfo

import ch.datatrans.payment.paymentmethods.PaymentMethodType

import di.ServiceLocator

import model.PaymentAmount
import model.PaymentOptions

fun interface TokenRequestListener {
    /**
     * Called only after the gateway answered with a token.
     */
    fun onTokenReceived(token: String, transactionId: String)
}

/**
 * Asks the gateway for a token through the executor, which handles the failures; the listener gets
 * the token and its transaction.
 */
class TokenRequest(
    private val executor: RequestExecutor,
    private val listener: TokenRequestListener,
    private val paymentAmount: PaymentAmount,
    private val customerInfo: CustomerInfo,
    private val paymentMethodType: PaymentMethodType
) {
    fun request() {
        executor.execute(true) {
            // The client is fetched when the block runs, so a base URL set on ServiceLocator
            // before then is the one used.
            val client = ServiceLocator.backendClient()
            val response = client.execute(
                app.payment.TokenRequest(client, paymentAmount, paymentMethodType, PaymentOptions(customerInfo.extras)),
                "Unable to request Token."
            )
            // The fixed message is used when the gateway gives no error text.
            val token = response.token ?: throw GatewayParseException(response.error ?: "The token response has no token.", null)
            // The transaction id is taken as present whenever a token is; if it is null, the
            // non-null assertion throws.
            listener.onTokenReceived(token, response.transactionId!!)
        }
    }
}
