// Stand-in for the Klarna mobile SDK's logging setup (com.klarna.mobile.sdk.api), which is not
// served: it keeps the level set.
package com.klarna.mobile.sdk.api

enum class KlarnaLoggingLevel { Off, Error, Verbose }

class KlarnaMobileSDKCommon {
    companion object {
        var loggingLevel = KlarnaLoggingLevel.Error
            private set

        fun setLoggingLevel(level: KlarnaLoggingLevel) {
            loggingLevel = level
        }
    }
}
