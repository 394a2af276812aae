package Communication

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.NetworkInterface

class NetworkHelperTest {
    @Test
    fun HostNameHasFixedLength() {
        assertEquals(NetworkHelper.HOST_NAME_LENGTH, NetworkHelper.GetHostName().length)
    }

    @Test
    fun ReadsMacAndIpOfLocalInterfaces() {
        val withMac = NetworkInterface.networkInterfaces().toList().first { it.hardwareAddress?.size == 6 }
        assertEquals(withMac.hardwareAddress.joinToString("") { "%02X".format(it) }, NetworkHelper.GetMACAddress(withMac.name))
        assertEquals("127.0.0.1", NetworkHelper.GetIP("lo"))
        assertEquals("", NetworkHelper.GetIP(""))
        assertEquals("255.0.0.0", NetworkHelper.GetIpMask("127.0.0.1"))
        assertEquals(java.io.File("/sys/class/net/lo/mtu").readText().trim().toInt(), NetworkHelper.GetMtu("lo"))
    }

    @Test
    fun ValidatesAddressesAndMasks() {
        assertTrue(NetworkHelper.ValidateIP("192.168.0.188"))
        assertFalse(NetworkHelper.ValidateIP("256.1.1.1"))
        assertTrue(NetworkHelper.ValidateNetmask("255.255.240.0"))
        assertFalse(NetworkHelper.ValidateNetmask("255.0.255.0"))
        assertEquals("255.255.252.0", NetworkHelper.maskPrefixToString(22))
    }

    @Test
    fun FallsBackToDefaultIpsWithoutTheBootDevice() {
        assertArrayEquals(NetworkHelper.DEFAULT_IPS, NetworkHelper.GetExistingIps())
    }
}
