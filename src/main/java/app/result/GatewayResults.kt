package app.result

data class CardAliasResult(val alias: String, val maskedCard: String, val transactionId: String?)

data class DirectoryEnrollmentResult(val transactionId: String, val enrolled: Boolean)
