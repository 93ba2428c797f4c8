/*
 * Adds a transaction element and nests inside it a request element built from the header and
 * payload maps.
 */
package app.payment

class TransactionElementBuilder(private val header: Map<String, Any>, private val payload: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "transaction",
            init = RequestElementBuilder(header, payload)
        )
    }
}
