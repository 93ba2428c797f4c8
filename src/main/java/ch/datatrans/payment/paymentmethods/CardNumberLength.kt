package ch.datatrans.payment.paymentmethods

/**
 * How many digits a card number has.
 */
sealed class CardNumberLength {
    abstract val lengthRange: IntRange

    data class Unique(val length: Int) : CardNumberLength() {
        override val lengthRange = length..length
    }
}
