/*
 * Holds a table's chunk offsets as an int list that can be released and reloaded from disk. When
 * the list is first needed, it is read from a header and a body, each followed by a checksum, at
 * the table offset. Write stores the table offset, so TryClose can later drop the list and a later
 * access reads it again. Freeze stops that release while an action runs.
 */
package imageFiles.ewf.sections

import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.ints.IntList

import common.ICachedEntry
import common.extensions.skip
import common.extensions.uInt
import imageFiles.ewf.ADLER32CHECKSUM_LEN

import imageFiles.ewf.data.AllocateReadWithChecksum
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.exceptions.internal.EWFIllegalStateException

/**
 * Contains a list of chunk offsets (relative to the table's base offset).
 * The list is a cached entry; Freeze guards it against being released while in use.
 */
class ChunkOffsetList(private val __Io: EWFFileIo, private var __TableOffset: Long?) : ICachedEntry {

    /**
     * A list with no table offset is new and starts empty in memory. One with an offset starts
     * unloaded and is read on first use.
     */
    private var __ChunksOffsets: IntList? = if(__TableOffset == null)  IntArrayList() else  null

    @Volatile private var __IsFrozen = false


    val numberOfChunks: Int
        get()= GetOrReread().count()

    /**
     * Reloads the list if TryClose released it; get, set and numberOfChunks all go through here.
     */
    private fun GetOrReread(): IntList {
        __ChunksOffsets  =__ChunksOffsets ?: Read()
        return __ChunksOffsets ?: throw IllegalStateException("GetOrReread failed. __ChunksOffsets is not initialized")
    }
    private fun Read(): IntArrayList {
        var (numberOfChunks,_,wholeRead) = ReadTableMetadata()
        val chunkOffsets = IntArrayList()

        // The body holds 4 bytes per chunk plus a checksum and starts right after the header and
        // its checksum.
        val tableBody = __Io.AllocateReadWithChecksum(numberOfChunks * 4 + ADLER32CHECKSUM_LEN, __TableOffset!! + wholeRead)
        for( i in 0 until numberOfChunks) {
            chunkOffsets.add(tableBody.int)
            wholeRead += 4
        }
        wholeRead += ADLER32CHECKSUM_LEN
        return chunkOffsets
    }

    operator fun get(index: Int): Int {
        return GetOrReread().getInt(index)
    }
    operator fun set(index: Int, value: Int) {
        GetOrReread()[index] = value
    }

    /**
     * Unlike get and set, this does not reload the list, so it throws if the list is not in
     * memory.
     */
    fun Add(value: Int){
        __ChunksOffsets?.add(value) ?: throw IllegalStateException("__ChunksOffsets is not initialized")
    }

    /**
     * Returns the chunk count, the base offset and the number of bytes the header took, including
     * its checksum.
     */
    fun ReadTableMetadata():Triple<Int,Long,Int> {
        val tableOffset = __TableOffset ?: throw IllegalStateException("Cannot read table if __TableOffset is not initialized")
        val tableHeaderBuffer = __Io.AllocateReadWithChecksum(24, tableOffset)
        val wholeRead = tableHeaderBuffer.capacity() + ADLER32CHECKSUM_LEN
        val numberOfChunks = tableHeaderBuffer.uInt
        tableHeaderBuffer.skip(4)
        val baseOffset =  tableHeaderBuffer.long
        // This bound keeps the later count * 4 + checksum size inside Int. For example,
        // (Int.MAX_VALUE - 4) / 4 is 536870910.
        if (numberOfChunks.toLong() > (Int.MAX_VALUE - 4) / 4) throw EWFIllegalStateException("number of chnunks too large: $numberOfChunks")
        return Triple(numberOfChunks.toInt(), baseOffset, wholeRead)
    }
    fun Write(tableOffset: Long, baseOffset: Long): Int {
        val chunksOffsets = __ChunksOffsets ?: throw IllegalStateException("__ChunksOffsets is not initialized")
        // Recording the offset lets TryClose release the list from now on.
        __TableOffset = tableOffset
        val tableHeader = EWFSection.AllocateZeros(20)
        tableHeader.putInt(numberOfChunks) /*  0- 4 */
        tableHeader.skip(4)         // (Unknown 4)
        tableHeader.putLong(baseOffset) /*8-16 */
        // clear resets the position so that the whole buffer is written.
        tableHeader.clear()
        val tableBody = EWFSection.AllocateZeros(numberOfChunks * 4)
        for (i in 0 until numberOfChunks) {
            tableBody.putInt(chunksOffsets.getInt(i))
        }
        tableBody.clear()
        // The result counts both the header and the body, each with its checksum.
        var wholeWritten = __Io.WriteWithChecksum(tableHeader, tableOffset)
        wholeWritten += __Io.WriteWithChecksum(tableBody, tableOffset + wholeWritten)
        return wholeWritten
    }

    override fun TryClose(): Boolean {
        // Lists with no table offset have nowhere to be reread from, so they are never released.
        if (!__IsFrozen && (__TableOffset != null)) {
            __ChunksOffsets = null;
            return true
        }
        return false
    }
    override fun <T> Freeze( action: ()->T):T {
        __IsFrozen = true
        try {
            return action()
        } finally {
            __IsFrozen = false
        }
    }

    fun LoadFrom(list: ChunkOffsetList){
        // If the source list is not loaded, this list becomes null, and its next access rereads
        // from this list's own table offset.
        this.__ChunksOffsets = list.__ChunksOffsets?.let{ IntArrayList(it)}
    }
}
