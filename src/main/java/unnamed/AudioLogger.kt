package unnamed

import android.util.Log

/// Logging Utility
object AudioLogger {

    private const val TAG = "AudioPlayers"

    /// Set log level only if you need more detailed log.
    /// Only errors are printed by default.
    var logLevel = LogLevel.ERROR

    fun info(message: String) {
        log(LogLevel.INFO, message)
    }

    fun logError(message: String) {
        log(LogLevel.ERROR, message)
    }

    fun logErrorWithCause(message: String, throwable: Throwable) {
        log(LogLevel.ERROR, message, throwable)
    }

    private fun log(level: LogLevel, message: String, throwable: Throwable? = null) {
        // Lower value means more severe; with logLevel ERROR, INFO messages are skipped.
        if (level.value <= logLevel.value) {
            // Every level goes to Log.d, so the severity filter is applied here, not by logcat.
            Log.d(TAG, message, throwable)
        }
    }
}
