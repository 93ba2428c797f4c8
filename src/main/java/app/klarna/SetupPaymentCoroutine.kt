/*
 * Posts the amount, currency, merchant id and reference to the Klarna endpoint. It then publishes
 * the returned clientToken and categories on sessionEvent, which the fragment uses to initialise
 * the Klarna view.
 */
package app.klarna

import app.dialog.ErrorDialogModel

import ch.datatrans.payment.R

import com.google.gson.JsonObject

import di.ServiceLocator

/**
 * Asks the backend for the Klarna session of the amount and hands it to the fragment; a failure
 * shows the generic error.
 */
suspend fun PaymentViewModel.setupPaymentCoroutine() {
    // A missing amount throws here, before the try, so it is not turned into the dialog.
    val amount = transactionModel.paymentAmount!!
    val client = ServiceLocator.backendClient()
    try {
        val session = client.execute({
            val body = JsonObject().apply {
                addProperty("amount", amount.amount)
                addProperty("currency", amount.currency)
                addProperty("merchantId", amount.merchantId)
                addProperty("refno", amount.referenceNumber)
            }
            val answer = client.postRequest(client.endpoints.resolve("v1/transactions/klarna"), body.toString(), "application/json")
            client.parseResponse(answer.byteInputStream()).asJsonObject
        }, "Unable to set up the Klarna payment.")
        sessionEvent.value = PaymentParameters(session.get("clientToken").asString, session.get("categories").asString)
    } catch (e: Exception) {
        // Any failure, including a missing session field, shows the generic dialog; its button
        // only clears it.
        errorState.value = ErrorDialogModel(
            titleResId = R.string.datatrans_sdk_error_title_generic,
            messageResId = R.string.datatrans_sdk_error_message_generic,
            action = { errorState.value = null }
        )
    }
}
