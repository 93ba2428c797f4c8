/*
 * Adds a body element with the merchant id attribute, and nests inside it the transaction and
 * request elements built from the two maps.
 */
package app.payment

class ServiceBodyBuilder(private val merchantId: String, private val headers: Map<String, Any>, private val payload: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "body",
            attributes = mapOf("merchantId" to merchantId),
            init = TransactionElementBuilder(headers, payload)
        )
    }
}
