package app.tokenrequest

import di.ServiceLocator
import app.payment.TokenRequest
import response.TokenResponse

internal class RequestTokenLambda(private val request: TokenRequestInfo) {

    /**
     * Sends the token request through the remote service and passes the response's result and
     * error to the request's callback.
     */
    suspend operator fun invoke() {
        val dccRemoteService = ServiceLocator.getDccRemoteService()
        (dccRemoteService.execute(
            TokenRequest(
                dccRemoteService,
                request.amount,
                request.paymentMethod,
                request.customer
            ),
            "Unable to request Token."
        ) as TokenResponse).let { request.callback.onResult(it.result, it.error) }
    }
}
