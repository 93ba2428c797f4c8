/*
 * Builds a JSON body from the amount, the chosen payment method and the optional customer details,
 * posts it to the gateway's v1/transactions/token endpoint, and maps the JSON answer onto
 * TokenResponse with Gson.
 */
package app.payment

import ch.datatrans.payment.paymentmethods.PaymentMethodType

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import model.PaymentAmount
import model.PaymentOptions
import response.TokenResponse

/**
 * Asks the gateway for a transaction and its token for this amount and payment method.
 */
class TokenRequest(
    private val client: GatewayClient,
    private val amount: PaymentAmount,
    private val paymentMethodType: PaymentMethodType,
    private val options: PaymentOptions?
) : Function0<TokenResponse> {
    override fun invoke(): TokenResponse {
        val body = JsonObject().apply {
            addProperty("amount", amount.amount)
            addProperty("currency", amount.currency)
            addProperty("merchantId", amount.merchantId)
            addProperty("refno", amount.referenceNumber)
            // This sends the enum constant's name, such as GOOGLE_PAY, not its gateway identifier.
            addProperty("paymentMethod", paymentMethodType.name)
            // Every allowed method of the amount is sent as a name array, which is empty when the
            // list is.
            add("paymentMethods", JsonArray().also { types -> amount.paymentMethodTypes.forEach { types.add(it.name) } })
            // Without options no customer property is sent; with options the customer map becomes
            // a JSON object.
            options?.let { add("customer", Gson().toJsonTree(it.customerInfo)) }
        }
        val answer = client.postRequest(client.endpoints.resolve("v1/transactions/token"), body.toString(), "application/json")
        // Fields absent from the answer stay null in the TokenResponse.
        return Gson().fromJson(answer, TokenResponse::class.java)
    }
}
