package app.payment

import ch.datatrans.payment.paymentmethods.PaymentMethodType

import com.google.gson.Gson
import com.google.gson.JsonObject

import response.DccResult

/**
 * Asks the gateway whether the card, by number or alias, is offered payment in its own currency.
 */
class DccServiceRequest(
    private val service: GatewayClient,
    private val merchantId: String,
    private val paymentMethodType: PaymentMethodType,
    private val number: String?,
    private val alias: String?
) : Function0<DccResult> {
    override fun invoke(): DccResult {
        val body = JsonObject().apply {
            addProperty("merchantId", merchantId)
            addProperty("paymentMethod", paymentMethodType.identifier)
            addProperty("cardNumber", number)
            addProperty("aliasCC", alias)
        }
        val answer = service.postRequest(service.endpoints.resolve("v1/dcc"), body.toString(), "application/json")
        return Gson().fromJson(answer, DccResult::class.java)
    }
}

/** What a saved card was stored with: its token, when it has one. */
data class SavedPaymentData(val token: String?)
