/*
 * Starts a Melrivel registration by posting an XML document to the gateway's StartRegistration
 * endpoint, then reads the transaction id and token from the XML answer. throwGatewayError checks
 * the answer first and turns any error fields into a BackendException, so only an answer without
 * them is parsed for values.
 */
package app.payment

import app.registration.AliasRequest
import app.result.RegistrationResult

import ch.datatrans.payment.exception.BackendException

/**
 * Starts a Melrivel registration at the gateway; answers its transaction and token.
 */
class MelrivelRegistrationRequest(
    private val executor: GatewayClient,
    private val aliasRequest: AliasRequest,
    private val extras: Map<String, String>
) : Function0<RegistrationResult> {
    override fun invoke(): RegistrationResult {
        // The root builder fills the empty, tag-less document with the alias request, the fixed
        // code MLV and the merchant's extras, so the rendered text starts with the XML
        // declaration.
        val document = XmlElement().also { StartRegistrationRootBuilder(aliasRequest, mapOf("paymentMethod" to "MLV"), extras)(it) }
        val answer = executor.postRequest(executor.endpoints.resolve("XML_StartRegistration.jsp"), document.toString(), "text/xml")
        // Error fields are checked before the values, so a refused registration surfaces as a
        // BackendException rather than as a parse failure.
        answer.throwGatewayError()
        val transactionId = answer.extractXmlValue("uppTransactionId", false)
        val token = answer.extractXmlValue("token", false)
        // A missing element gives null here and ends in GatewayParseException, while an empty one
        // has already thrown XmlNodeException, since both lookups are not optional.
        if (transactionId == null || token == null) {
            throw GatewayParseException("The registration response cannot be parsed.", null)
        }
        return RegistrationResult(transactionId, token)
    }
}

/**
 * Throws the gateway's error fields, when the answer has them, as a BackendException.
 */
internal fun String.throwGatewayError() {
    // These lookups are optional, so an empty error element counts as absent; any one of the three
    // being present makes the answer an error.
    val errorCode = extractXmlValue("errorCode", true)
    val errorMessage = extractXmlValue("errorMessage", true)
    val errorDetail = extractXmlValue("errorDetail", true)
    if (errorCode != null || errorMessage != null || errorDetail != null) {
        val acqErrorCode = extractXmlValue("acqErrorCode", true)
        // The code is -1 when there is no errorCode element, for example when the answer has only
        // errorMessage; acqErrorCode goes into the extras only when present, and otherwise the map
        // is empty.
        throw BackendException(errorMessage, errorDetail, errorCode?.toInt() ?: -1, extractXmlValue("uppTransactionId", true),
            if (acqErrorCode == null) linkedMapOf() else linkedMapOf("acqErrorCode" to acqErrorCode))
    }
}
