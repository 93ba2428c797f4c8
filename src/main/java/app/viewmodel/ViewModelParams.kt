package app.viewmodel

import app.cardentry.CardNumberState
import app.payment.GatewaySettings

import payment.dcc.CreditCardDCCModel
import payment.dcc.CreditCardDCCServiceConfig

/** What the card screen's view model is made with. */
data class ViewModelParams(
    val config: CreditCardDCCServiceConfig?,
    val gatewayConfig: GatewaySettings,
    val dccModel: CreditCardDCCModel,
    val cardNumberState: CardNumberState,
    val label: String?
)

/** Holds the arguments of the screen it states. */
fun interface ViewModelStateHolder {
    fun screenArgs(): ViewModelParams
}
