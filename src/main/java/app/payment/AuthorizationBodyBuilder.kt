/*
 * Wraps the authorization content in a body element that carries the merchant id as an attribute,
 * and leaves the children to AuthorizationElementBuilder with the same request and params.
 */
package app.payment

import app.model.AuthorizationRequest

class AuthorizationBodyBuilder(private val authorization: AuthorizationRequest, private val params: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(payload: XmlElement) {
        payload.element(
            tag = "body",
            attributes = mapOf("merchantId" to authorization.merchantId),
            init = AuthorizationElementBuilder(authorization, params)
        )
    }
}
