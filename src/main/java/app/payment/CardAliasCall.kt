/*
 * Requests a card alias from the gateway and turns the XML reply into a CardAliasResult. The card
 * builds its own alias XML from the reference, gateway settings and conversion values, and the XML
 * is posted as text/xml. The reply is checked for error tags first and success tags second. The
 * post happens before the try block, so failures while sending are not wrapped here.
 */
package app.payment

import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.paymentmethods.Card
import app.result.CardAliasResult

import java.util.LinkedHashMap

class CardAliasCall(private val gateway: GatewayClient, private val reference: String, private val card: Card, private val conversionValues: LinkedHashMap<String, String>) : Function0<CardAliasResult> {
    override fun invoke(): CardAliasResult {
        val path = gateway.endpoints.resolve("XML_AliasGateway.jsp")
        val xmlPayload = card.buildAliasXml(reference, gateway.settings, conversionValues)
        val responseXML = gateway.postRequest(path, xmlPayload, "text/xml")

        return try {
            val errorCode = responseXML.extractXmlValue("errorCode", true)
            val acqErrorCode = responseXML.extractXmlValue("acqErrorCode", true)
            val errorMessage = responseXML.extractXmlValue("errorMessage", true)
            val errorDetail = responseXML.extractXmlValue("errorDetail", true)
            val errorTransactionId = responseXML.extractXmlValue("uppTransactionId", true)
            // Any one of the three error tags marks the reply as failed. A missing errorCode
            // becomes -1, and a non-numeric one throws and ends up as a parse error below.
            if (errorCode != null || errorMessage != null || errorDetail != null)
                throw BackendException(errorMessage, errorDetail, errorCode?.toInt() ?: -1, errorTransactionId, if (acqErrorCode == null) {
                    linkedMapOf<String, String>()
                } else {
                    linkedMapOf("acqErrorCode" to acqErrorCode)
                })

            val alias = responseXML.extractXmlValue("aliasCC", false)
            val maskedCard = responseXML.extractXmlValue("maskedCC", false)
            val transactionId = responseXML.extractXmlValue("uppTransactionId", true)
            // The alias and masked card are required, and a missing one is rethrown below as a
            // GatewayParseException. The transaction id is not checked.
            if (alias == null) {
                throw NullPointerException()
            }
            if (maskedCard == null) {
                throw NullPointerException()
            }
            CardAliasResult(alias, maskedCard, transactionId)
        } catch (e: BackendException) {
            throw e
        } catch (e: GatewayParseException) {
            throw e
        } catch (e: Exception) {
            throw GatewayParseException("The card alias response cannot be parsed.", e)
        }
    }
}
