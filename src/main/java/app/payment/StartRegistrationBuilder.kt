package app.payment

import app.registration.AliasRequest

class StartRegistrationBuilder(private val merchant: AliasRequest, private val headers: Map<String, Any>, private val extras: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.textElement("merchantId", merchant.merchantId)
        // Currency is fixed at CHF, whatever the request holds.
        xml.textElement("currency", "CHF")
        xml.textElement("refno", merchant.referenceNumber)
        xml.appendRegistrationData(merchant.registrationData, merchant.registrationOptions)
        // Header map follows the registration data, and extras go last.
        xml.appendMap(headers)
        xml.appendExtraMap(extras)
    }
}
