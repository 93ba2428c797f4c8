/*
 * Fills a start-registration request with the merchant id, a fixed CHF currency and the reference
 * number. It then appends the registration data with its options, the header entries and the
 * extras, in that order.
 */
package app.payment

import app.registration.AliasRequest

class StartRegistrationBuilder(private val aliasRequest: AliasRequest, private val headers: Map<String, Any>, private val extras: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.textElement("merchantId", aliasRequest.merchantId)
        xml.textElement("currency", "CHF")
        xml.textElement("refno", aliasRequest.referenceNumber)
        xml.appendRegistrationData(aliasRequest.registrationData, aliasRequest.registrationOptions)
        xml.appendMap(headers)
        xml.appendExtraMap(extras)
    }
}
