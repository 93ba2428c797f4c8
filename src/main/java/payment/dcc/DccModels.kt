package payment.dcc

/** Whether a DCC request is for a card number or for an alias. */
enum class DccType { CARD, ALIAS }

enum class DccStatus { NOT_NEEDED, NEEDED }

/** One side of the currency choice: its amount in minor units, its currency, and whether chosen. */
data class DccAmountModel(var active: Boolean, val currency: String, val amount: Long)
