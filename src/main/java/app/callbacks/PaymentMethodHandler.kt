/*
 * Posts the Google Pay token and the transaction's amount fields to the backend, stores the
 * returned transaction id as the model's transactionRef and hands the model to selectGooglePay. A
 * connection failure goes to retryPayment with an action that relaunches the same send. A backend
 * refusal becomes a Google Pay authentication failure. Any other exception leaves the method.
 */
package app.callbacks

import app.transaction.TransactionModel

import backend.NetworkException

import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.paymentmethods.PaymentMethodType

import com.google.gson.JsonObject

import di.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends a payment method's token to the backend and answers through the callbacks: success
 * selects the method, a connection failure offers a retry, a refusal is an authentication failure.
 */
class PaymentMethodHandler(private val transactionModel: TransactionModel, private val callbacks: GooglePayCallbacks) {
    /**
     * Main-thread scope whose SupervisorJob keeps one failed retry from cancelling later ones;
     * retries run here, not in the caller's coroutine.
     */
    private val retryScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    suspend fun sendGooglePayToken(token: String) {
        val client = ServiceLocator.backendClient()
        try {
            val transactionId = client.execute({
                val amount = transactionModel.amount
                val body = JsonObject().apply {
                    addProperty("token", token)
                    addProperty("amount", amount?.amount)
                    addProperty("currency", amount?.currency)
                    addProperty("merchantId", amount?.merchantId)
                    addProperty("refno", amount?.referenceNumber)
                }
                val answer = client.postRequest(client.endpoints.resolve("v1/transactions/googlepay"), body.toString(), "application/json")
                // A response without transactionId throws here, and neither catch below handles
                // that exception.
                client.parseResponse(answer.byteInputStream()).asJsonObject.get("transactionId").asString
            }, "Unable to send the Google Pay token.")
            // Set before selectGooglePay so the callback sees the id.
            transactionModel.transactionRef = transactionId
            callbacks.selectGooglePay(transactionModel)
        } catch (e: NetworkException) {
            callbacks.retryPayment { retryScope.launch { sendGooglePayToken(token) } }
        } catch (e: BackendException) {
            callbacks.onAuthenticationFailed(AuthenticationException(e, PaymentMethodType.GOOGLE_PAY, e.transactionId))
        }
    }
}
