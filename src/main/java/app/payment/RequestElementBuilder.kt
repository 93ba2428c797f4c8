/*
 * Adds a request element whose children come from the header map, followed by the payload map.
 */
package app.payment

class RequestElementBuilder(private val header: Map<String, Any>, private val payload: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "request",
            init = RequestMapsBuilder(header, payload)
        )
    }
}
