/*
 * Wraps the monitor-registration fields in an attribute-less MonitorRegistrationRequest element,
 * passing all four constructor values unchanged to MonitorRegistrationBuilder.
 */
package app.payment

import app.registration.AliasRequest

class MonitorRegistrationRootBuilder(private val aliasRequest: AliasRequest, private val transactionId: String, private val headers: Map<String, Any>, private val extras: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "MonitorRegistrationRequest",
            init = MonitorRegistrationBuilder(aliasRequest, transactionId, headers, extras)
        )
    }
}
