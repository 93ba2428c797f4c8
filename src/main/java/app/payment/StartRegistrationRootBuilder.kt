/*
 * Wraps the start-registration fields in a StartRegistrationRequest element, passing the alias
 * request and both maps to StartRegistrationBuilder.
 */
package app.payment

import app.registration.AliasRequest

class StartRegistrationRootBuilder(private val aliasRequest: AliasRequest, private val headers: Map<String, Any>, private val extras: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "StartRegistrationRequest",
            init = StartRegistrationBuilder(aliasRequest, headers, extras)
        )
    }
}
