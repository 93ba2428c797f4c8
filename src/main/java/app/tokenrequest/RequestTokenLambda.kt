package app.tokenrequest

import di.ServiceLocator
import app.payment.TokenRequest

internal class RequestTokenLambda(private val request: TokenRequestInfo) {

    /**
     * Sends the token request through the backend client and passes the response's result and
     * error to the request's callback.
     */
    suspend operator fun invoke() {
        val client = ServiceLocator.backendClient()
        client.execute(
            TokenRequest(
                client,
                request.amount,
                request.paymentMethod,
                request.customer
            ),
            "Unable to request Token."
        ).let { request.callback.onResult(it.result, it.error) }
    }
}
