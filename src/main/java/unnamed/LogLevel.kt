package unnamed

/// Log levels of AudioLogger; a lower value is more severe.
enum class LogLevel(val value: Int) {
    INFO(2),
    ERROR(1),
    NONE(0),
}
