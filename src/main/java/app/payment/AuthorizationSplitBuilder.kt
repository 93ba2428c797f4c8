/*
 * Emits the outer authorizationSplit element at version 4 and hands its contents to
 * AuthorizationBodyBuilder, which adds the merchant body and authorization children.
 */
package app.payment

import app.model.AuthorizationRequest

class AuthorizationSplitBuilder(private val authorization: AuthorizationRequest, private val params: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(
            tag = "authorizationSplit",
            attributes = mapOf("version" to 4),
            init = AuthorizationBodyBuilder(authorization, params)
        )
    }
}
