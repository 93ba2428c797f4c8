package app.result

data class CardAliasResult(val alias: String, val maskedCard: String, val transactionId: String?)

data class DirectoryEnrollmentResult(val transactionId: String, val enrolled: Boolean)

/** A started registration and the token the payment app confirms it with. */
data class RegistrationResult(val transactionId: String, val token: String)
