/*
 * Snapshot of a sub-log, and Default is an empty, completed Info snapshot.
 */
package ralmeLor.progress.log

data class SubLogData(val TitleType: LogType, val LogItems: List<LogRow>, val IsCompleted: Boolean) {
    companion object {
        val Default = SubLogData(LogType.Info, listOf(), true)
    }
}
