/*
 * Posts a MonitorRegistration XML for the alias request and transaction id, with payment method
 * MLV and the customer's extras. completionEvent is posted only when the answer's status is
 * success; every failure throws out of invoke.
 */
package app.melrivel

import app.payment.GatewayParseException
import app.payment.MonitorRegistrationRootBuilder
import app.payment.XmlElement
import app.payment.extractXmlValue
import app.payment.throwGatewayError

import di.ServiceLocator

/**
 * After the Melrivel app confirmed a registration, asks the gateway for its state and completes it.
 */
class PaymentCompletionRequest(private val viewModel: MelrivelPaymentViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        val model = viewModel.transactionModel
        val service = ServiceLocator.backendClient()
        service.execute({
            val document = XmlElement().also {
                MonitorRegistrationRootBuilder(model.aliasRequest!!, model.transactionId!!, mapOf("paymentMethod" to "MLV"), model.customerInfo.extras)(it)
            }
            val answer = service.postRequest(service.endpoints.resolve("XML_MonitorRegistration.jsp"), document.toString(), "text/xml")
            answer.throwGatewayError()
            // Any status other than success is thrown as a GatewayParseException.
            if (answer.extractXmlValue("status", false) != "success") {
                throw GatewayParseException("The registration is not complete.", null)
            }
        }, "Unable to complete MELRIVEL registration.")
        // postValue, since this coroutine may not be on the main thread.
        viewModel.completionEvent.postValue(Unit)
    }
}
