/*
 * Returns values built on demand by a supplied allocator, and keeps the last key looked up so a
 * repeat lookup skips the map. Before it adds an entry at capacity, it evicts every entry whose
 * TryClose returns true.
 */
package common

class LastUsedEntryPrioritizedCache<TKey, TValue : ICachedEntry>(private val __MaxCapacity: Int, private val __Allocate: (key: TKey) -> TValue) {
    private val __Cache = HashMap<TKey, TValue>()
    private var __LastUsedEntry: Pair<TKey, TValue>? = null


    private fun Allocate(key: TKey): TValue {
        EnsureAllowedCapacity()
        val cachedEntry = __Allocate(key)
        __Cache.put(key, cachedEntry)
        return cachedEntry
    }

    private fun EnsureAllowedCapacity() {
        if (__Cache.size < __MaxCapacity) {
            return
        }
        // If no entry agrees to close, nothing is evicted and the map grows past capacity.
        val entriesToRemove = __Cache.filterValues { it.TryClose() }
        // Every entry could be closed
        if (entriesToRemove.size == __Cache.size) {
            __Cache.clear()
        } else {
            entriesToRemove.forEach { __Cache.remove(it.key) }
        }
        // The remembered entry may have just been closed and evicted.
        __LastUsedEntry = null
    }

    fun Get(key: TKey): TValue {
        val pair = __LastUsedEntry

        if (pair != null) {
            if (pair.first == key)
                return pair.second
        }

        val cachedEntry = __Cache[key] ?: Allocate(key)
        __LastUsedEntry = Pair(key, cachedEntry)
        return cachedEntry
    }
}
