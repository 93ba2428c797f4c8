/*
 * Picks the hint string resource shown for a card number, from the card type and the state's lazy
 * brand checks.
 */
package app.cardentry

import ch.datatrans.payment.R

internal class CardNumberHintLambda(private val state: CardNumberState) : Function0<Int?> {

    /**
     * Reading hasUniqueBrand and isBrandAmbiguous forces those lazies. If the type is single but a
     * brand check fails, emptyHint is null for single types, so the result is null.
     */
    override operator fun invoke(): Int? = if (
        state.cardType.isSingleType
        && state.hasUniqueBrand.value
        && !state.isBrandAmbiguous.value
    ) {
        R.string.datatrans_sdk_incorrect_number_hint
    } else {
        state.cardType.emptyHint
    }
}
