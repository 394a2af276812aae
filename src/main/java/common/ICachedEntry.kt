package common

interface ICachedEntry {
    // Releases the entry unless it is in use; true when released
    fun TryClose(): Boolean

    fun <T> Freeze(action: () -> T): T
}
