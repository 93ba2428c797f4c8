/*
 * Holds an entered card number with the card type it may match. The length check runs eagerly in
 * init, while the derived flags and the hint are lazy values whose lambdas get this state.
 */
package app.cardentry

class CardNumberState(val number: String, val cardType: CardTypeInfo) {

    val isLengthValid: Boolean
    /**
     * Each lazy runs its lambda once, on first access, and caches the result.
     */
    val hasUniqueBrand = lazy(HasUniqueBrandLambda(this))
    val isBrandAmbiguous = lazy(BrandAmbiguousLambda(this))
    val isCvvRequired = lazy(CvvRequiredLambda(this))
    val numberHint = lazy(CardNumberHintLambda(this))
    val isNumberFormatted = lazy(NumberFormattedLambda(this))

    init {
        val lengthRange = cardType.getNumberLength().lengthRange
        // Both bounds are inclusive. The range comes from the card type's number length, which is
        // the fallback length when there are zero or several candidates.
        isLengthValid = number.length >= lengthRange.first && number.length <= lengthRange.last
        // Created but never read.
        lazy(CardStateLambda(this))
    }

    companion object {

        /**
         * EMPTY has no candidate types, so it gets CardTypeInfo's fallback length, the
         * unknown-card logo and the unknown-card hint.
         */
        val EMPTY = CardNumberState("", CardTypeInfo(emptyList()))
    }
}
