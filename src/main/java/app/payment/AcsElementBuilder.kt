/*
 * Fills an XML element with a fixed ACS name and the response's transaction id.
 */
package app.payment

import app.model.AcsResponse

class AcsElementBuilder(private val response: AcsResponse) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.textElement("ACS", "Datatrans")
        xml.textElement("uppTransactionId", response.transactionId)
    }
}
