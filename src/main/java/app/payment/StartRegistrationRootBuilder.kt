package app.payment

import app.registration.AliasRequest

class StartRegistrationRootBuilder(private val merchant: AliasRequest, private val headers: Map<String, Any>, private val extras: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "StartRegistrationRequest",
            init = StartRegistrationBuilder(merchant, headers, extras)
        )
    }
}
