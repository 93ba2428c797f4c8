package app.payment

import app.model.AuthorizationRequest

/**
 * The authorization content: one transaction whose request names the authenticated transaction
 * and carries the parameters.
 */
class AuthorizationElementBuilder(private val authorization: AuthorizationRequest, private val params: Map<String, Any>) : Function1<XmlElement, Unit> {
    override fun invoke(xml: XmlElement) {
        xml.element(tag = "transaction") { transaction ->
            transaction.element(tag = "request") { request ->
                request.textElement("uppTransactionId", authorization.transactionId)
                request.appendMap(params)
            }
        }
    }
}
