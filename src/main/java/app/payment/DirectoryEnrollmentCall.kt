/*
 * Posts a prebuilt 3-D directory XML payload and reads the enrollment answer into a
 * DirectoryEnrollmentResult. The registration flag only chooses the endpoint, and the payload is
 * sent unchanged. The reply is checked for error tags before the enrolled flag and transaction id
 * are read. Backend and parse exceptions pass through as they are, and any other failure while
 * parsing becomes a GatewayParseException.
 */
package app.payment

import ch.datatrans.payment.exception.BackendException
import app.result.DirectoryEnrollmentResult

class DirectoryEnrollmentCall(private val gateway: GatewayClient, private val registration: Boolean, private val xmlPayload: String) : Function0<DirectoryEnrollmentResult> {
    override fun invoke(): DirectoryEnrollmentResult {
        val endpoints = gateway.endpoints
        val path = endpoints.resolve(if (registration) "XML_3DdirectoryRegistrations.jsp" else "XML_3DdirectoryAcs.jsp")
        val responseXML: String = gateway.postRequest(path, xmlPayload, "text/xml")

        return try {
            val errorCode = responseXML.extractXmlValue("errorCode", true)
            val acqErrorCode = responseXML.extractXmlValue("acqErrorCode", true)
            val errorMessage = responseXML.extractXmlValue("errorMessage", true)
            val errorDetail = responseXML.extractXmlValue("errorDetail", true)
            val errorTransactionId = responseXML.extractXmlValue("uppTransactionId", true)
            if (errorCode != null || errorMessage != null || errorDetail != null)
                throw BackendException(errorMessage, errorDetail, errorCode?.toInt() ?: -1, errorTransactionId, if (acqErrorCode == null) {
                    linkedMapOf<String, String>()
                } else {
                    linkedMapOf("acqErrorCode" to acqErrorCode)
                })

            // Only the exact value Y counts as enrolled, so a missing tag, "y" or "N" all give
            // false.
            val enrolled = "Y" == responseXML.extractXmlValue("enrolled", false)
            val transactionId = responseXML.extractXmlValue("uppTransactionId", false)
            // Here the transaction id is required, and its absence surfaces as a
            // GatewayParseException.
            if (transactionId == null) {
                throw NullPointerException()
            }
            DirectoryEnrollmentResult(transactionId, enrolled)
        } catch (e: BackendException) {
            throw e
        } catch (e: GatewayParseException) {
            throw e
        } catch (e: Exception) {
            throw GatewayParseException("The status response cannot be parsed.", e)
        }
    }
}
