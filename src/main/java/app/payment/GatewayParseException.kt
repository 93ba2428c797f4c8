package app.payment

/**
 * The gateway answered something that cannot be read.
 */
class GatewayParseException(message: String, cause: Throwable?) : Exception(message, cause)
