package app.cardentry

/** Exactly one brand matches the number entered. */
internal class HasUniqueBrandLambda(private val state: CardNumberState) : () -> Boolean {
    override fun invoke() = state.cardType.isSingleType && state.number.isNotEmpty()
}

/** Fewer digits than an issuer prefix (six) may still turn into another brand. */
internal class BrandAmbiguousLambda(private val state: CardNumberState) : () -> Boolean {
    override fun invoke() = state.number.length < ISSUER_PREFIX_LENGTH
}

/** A brand with a card verification value needs one. */
internal class CvvRequiredLambda(private val state: CardNumberState) : () -> Boolean {
    override fun invoke() = state.cardType.cvvLength > 0
}

/** A complete number of a known brand is shown spaced as the brand spaces it. */
internal class NumberFormattedLambda(private val state: CardNumberState) : () -> Boolean {
    override fun invoke() = state.isLengthValid && state.hasUniqueBrand.value
}

/** The number is complete and its brand settled. */
internal class CardStateLambda(private val state: CardNumberState) : () -> Boolean {
    override fun invoke() = state.isLengthValid && state.hasUniqueBrand.value && !state.isBrandAmbiguous.value
}

private const val ISSUER_PREFIX_LENGTH = 6
