package com.zallanix.zipstall.model.request

/**
 * A failed request: the HTTP status, or -1 when no answer came.
 */
data class ApiError(val code: Int, val message: String?)
