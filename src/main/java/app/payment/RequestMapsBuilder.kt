/*
 * Appends both maps to the element, with the first map's entries before the second's.
 */
package app.payment

class RequestMapsBuilder(private val dataMap: Map<String, Any>, private val extraMap: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(payload: XmlElement) {
        payload.appendMap(dataMap)
        payload.appendMap(extraMap)
    }
}
