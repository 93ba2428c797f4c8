/*
 * Assembles a Google Pay payment data request at API version 2.0, offering one CARD method
 * tokenized through the configured gateway, with the merchant's name and id and a final total.
 */
package app.card

import ch.datatrans.payment.paymentmethods.GooglePayConfig

import model.PaymentAmount

import org.json.JSONArray
import org.json.JSONObject

import java.math.BigDecimal
import java.util.Currency

/**
 * Builds the Google Pay payment request from the merchant's configuration.
 */
class GooglePayRequestBuilder(private val config: GooglePayConfig) {

    fun buildRequest(amount: PaymentAmount): JSONObject {
        // Fraction digits come from the ISO currency code, and an unknown code makes
        // Currency.getInstance throw. They turn minor units into the total: 1250 with two digits
        // gives 12.50, and 500 yen with zero digits gives 500.
        val digits = Currency.getInstance(amount.currency).defaultFractionDigits
        // Accepts both PAN-only and 3-D Secure cryptogram cards, limited to the configured
        // networks.
        val card = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                .put("allowedCardNetworks", JSONArray(config.allowedCardNetworks)))
            .put("tokenizationSpecification", JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", JSONObject()
                    .put("gateway", config.gateway)
                    .put("gatewayMerchantId", config.gatewayMerchantId)))
        return JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("merchantInfo", JSONObject().put("merchantName", config.merchantName).put("merchantId", config.merchantId))
            .put("allowedPaymentMethods", JSONArray().put(card))
            .put("transactionInfo", JSONObject()
                .put("totalPriceStatus", "FINAL")
                .put("totalPrice", BigDecimal.valueOf(amount.amount, digits).toPlainString())
                .put("currencyCode", amount.currency))
    }
}
