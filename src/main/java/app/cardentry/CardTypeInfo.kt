/*
 * Turns the list of card methods that may still match the entered number into display and
 * validation data. With exactly one candidate, every field is taken from that method and there is
 * no empty hint. With none or several, the CVV length is 0, the length falls back to
 * CardNumberLength.Unique(16) with spacing at 4, 8 and 12, and the logos are those of all
 * candidates. An empty list instead shows the unknown-card logo and gets the unknown-card hint.
 */
package app.cardentry

import ch.datatrans.payment.R
import ch.datatrans.payment.paymentmethods.CardNumberLength
import ch.datatrans.payment.paymentmethods.PaymentMethodType

class CardTypeInfo(possibleCreditCardMethods: List<PaymentMethodType>) {

    val isSingleType: Boolean
    val cvvLength: Int
    private val numberLength: CardNumberLength
    val numberSpacing: List<Int>
    val singleType: PaymentMethodType?
    val logos: List<Int>
    val emptyHint: Int?

    init {
        // Only a size of exactly one counts, so a list with two equal entries takes the fallback
        // branch.
        if (possibleCreditCardMethods.size == 1) {
            val type = possibleCreditCardMethods.first()
            isSingleType = true
            cvvLength = type.cvvLength
            singleType = type
            logos = listOf(type.logo)
            emptyHint = null
            numberLength = type.numberLength
            numberSpacing = type.numberSpaces
        } else {
            isSingleType = false
            cvvLength = 0
            singleType = null
            logos = if (possibleCreditCardMethods.isEmpty()) {
                listOf(UNKNOWN_CARD_LOGO)
            } else {
                possibleCreditCardMethods.map { it.logo }
            }
            // Several candidates leave the hint null, as the single-type branch does.
            emptyHint = if (possibleCreditCardMethods.isEmpty()) R.string.datatrans_sdk_unknown_card_hint else null
            numberLength = CardNumberLength.Unique(16)
            numberSpacing = listOf(4, 8, 12)
        }
    }

    fun getNumberLength(): CardNumberLength = numberLength

    companion object {

        val UNKNOWN_CARD_LOGO: Int = R.drawable.dtpl_unknown_card
    }
}
