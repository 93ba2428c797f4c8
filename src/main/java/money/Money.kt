package money

import java.util.Currency

/**
 * An amount in the minor units of its currency.
 */
data class Money(val amount: Long, val currency: String) {
    fun fractionDigits() = Currency.getInstance(currency).defaultFractionDigits
}
