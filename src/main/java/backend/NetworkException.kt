package backend

import java.io.IOException

/**
 * The backend could not be reached.
 */
class NetworkException(message: String, cause: Throwable) : IOException(message, cause)
