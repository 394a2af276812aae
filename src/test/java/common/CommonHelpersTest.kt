package common

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.util.UUID
import java.util.concurrent.Executors

class CommonHelpersTest {
    private class Entry(val Key: Int, var Closable: Boolean) : ICachedEntry {
        var Closed = false
        override fun TryClose(): Boolean {
            Closed = Closable
            return Closable
        }
        override fun <T> Freeze(action: () -> T): T = action()
    }

    @Test
    fun EncodesInTheChosenCharset() {
        val bytes = "Ab".Encode(AtolaCharset.UTF16BE)
        assertArrayEquals(byteArrayOf(0, 0x41, 0, 0x62), ByteArray(bytes.remaining()).also { bytes.get(it) })
    }

    @Test
    fun CacheKeepsTheLastUsedEntryAndEvictsOnlyClosableOnes() {
        val allocated = ArrayList<Entry>()
        val cache = LastUsedEntryPrioritizedCache<Int, Entry>(2) { key -> Entry(key, key != 1).also { allocated.add(it) } }
        val first = cache.Get(1)
        assertSame(first, cache.Get(1))
        cache.Get(2)
        cache.Get(3)
        assertEquals(3, allocated.size)
        assertEquals(true, allocated[1].Closed)
        assertSame(first, cache.Get(1))
        cache.Get(2)
        assertEquals(4, allocated.size)
    }

    @Test
    fun NamesThreadsInOrder() {
        val factory = NamedThreadFactory("Reader", Executors.defaultThreadFactory())
        assertEquals("Reader - 1", factory.newThread {}!!.name)
        assertEquals("Reader - 2", factory.newThread {}!!.name)
    }

    @Test
    fun ConvertsGuidBytesAndFormatsText() {
        val guid = byteArrayOf(0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66, 0x88.toByte(), 0x99.toByte(), 0xAA.toByte(), 0xBB.toByte(), 0xCC.toByte(), 0xDD.toByte(), 0xEE.toByte(), 0xFF.toByte())
        val expected = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff")
        assertEquals(expected, UUIDfromGuidBytes(guid))
        assertEquals(expected, UUIDFromGuidBytes(guid))
        assertEquals("1,234,567", FormatNumber(1234567))
        assertEquals("image.E01", GetFileName("/mnt/disk/image.E01"))
        assertEquals("E01", GetExtension("/mnt/disk/image.E01"))
        assertEquals("", GetExtension("noextension"))
    }
}
