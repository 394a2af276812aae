/*
 * Log entry whose Time defaults to its creation moment, formatted as HH:mm:ss.
 */
package ralmeLor.progress.log

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

open class LogRow(val Message: String, val Type: LogType, val Time: String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
