package app.payment

/**
 * Root directory3dService element at version 1, nesting body, transaction and request in that
 * order.
 */
class Directory3dServiceBuilder(private val merchantId: String, private val headers: Map<String, Any>, private val payload: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "directory3dService",
            attributes = mapOf("version" to 1),
            init = ServiceBodyBuilder(merchantId, headers, payload)
        )
    }
}
