/*
 * Fills a monitor-registration request with the merchant id, a fixed CHF currency and the
 * transaction id, then appends the header entries before the extras.
 */
package app.payment

import app.registration.AliasRequest

class MonitorRegistrationBuilder(private val aliasRequest: AliasRequest, private val transactionId: String, private val headers: Map<String, Any>, private val extras: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.textElement("merchantId", aliasRequest.merchantId)
        xml.textElement("currency", "CHF")
        xml.textElement("transactionId", transactionId)
        xml.appendMap(headers)
        xml.appendExtraMap(extras)
    }
}
