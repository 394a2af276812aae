/*
 * Manages the machine's Ethernet setup through shell tools (ethtool, nmcli, ip, hostname) and
 * keeps static IPv4 settings in a reserved sector near the end of the boot device.
 * RefreshConnection finds the cabled port, disconnects the previous one and connects the new one.
 * For the static port, SwitchConnection applies the address/mask pairs that GetExistingIps reads
 * back from the sector UpdateIPs wrote. Two static fields carry state between calls: the last
 * connected device and the cached fixed-length hostname.
 */
package Communication;

import Common.AtolaLogger;
import Common.Helper;
import Common.ShellHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

public class NetworkHelper {

    /**
     * Length that GetHostName truncates or pads the hostname to.
     */
    public static int HOST_NAME_LENGTH = 12;
    private final static String HOSTNAME_KEY = "HOSTNAME";
    private final static String NETWORK_CONFIG_FILE = "/etc/sysconfig/network";
    /**
     * Fallback address/mask pairs, returned when the boot-device sector has no valid signature or
     * no valid entries.
     */
    public final static String[] DEFAULT_IPS = new String[] {"10.0.0.188/255.0.0.0", "192.168.0.188/255.255.0.0" };
    /**
     * The settings sector sits this many sectors before the device's last sector.
     */
    public final static long OFFSET_FROM_LAST_DEVICE_SECTOR = 100;
    public final static int DEFAULT_MTU = 1500;
    public final static String ETH1_STATIC_DEVICE = "eno2";
    public final static String ETH2_DYNAMIC_DEVICE = "eno1";
    /**
     * Device connected by the last RefreshConnection; empty until the first call, which makes that
     * call disconnect both known ports.
     */
    private static String __LastConnectedEth = "";
    /**
     * Empty means not yet read, so the first GetHostName runs the shell command and later calls
     * reuse the value.
     */
    private static String __HostnameCached = "";
    /**
     * Marker written at the start of the settings sector; a read whose leading bytes differ is
     * treated as having no stored IPs.
     */
    private final static String IP_SIGNATURE = "DiskSense2";

    private static String GetBootDeviceName() {
        return Helper.FindBootDevice();
    }
    /**
     * Probes eno0 through eno99 in order and returns the first whose ethtool output contains
     * "Speed: 10", so 10, 100, 1000 and 10000 Mb/s links all match; returns an empty string when
     * none match.
     */
    public static String FindUsedEthernetDevice()
    {
        for (var i = 0; i < 100; i++) {
            var res = ShellHelper.RunShellCommandStdOut("ethtool eno" + i + " | grep Speed");
            if(res.contains("Speed: 10"))
                return "eno" + i;
        }
        return "";
    }

    /**
     * Reads the MTU from sysfs; anything that does not parse as an integer, such as empty output
     * for a missing device, yields DEFAULT_MTU.
     */
    public static int GetMtu(String eth)
    {
        var cmd = String.format("cat /sys/class/net/%s/mtu",eth);
        var mtuString = ShellHelper.RunShellCommandStdOut(cmd).trim();
        int res;
        try {
            res = new Integer(mtuString);
        } catch (Exception e) {
            res = DEFAULT_MTU;
        }
        return res;
    }

    public static String GetHostName() {
        if(__HostnameCached.isEmpty()) {
            String hostCommand = "hostname";
            String hostName = ShellHelper.RunShellCommand(hostCommand).trim();
            __HostnameCached = GetHostnameOfFixedLength(hostName, HOST_NAME_LENGTH);
        }
        return __HostnameCached;
    }

    /**
     * Forces the name to exactly length characters: "workstation-01" (14) becomes "workstation-",
     * while "box" gets nine NUL bytes appended through Arrays.copyOf on its default-charset bytes.
     */
    private static String GetHostnameOfFixedLength(String hostname, int length) {
        if (hostname.length() > length)
            return hostname.substring(0, length);
        if(hostname.length() < length)
            return new String(Arrays.copyOf(hostname.getBytes(), length));
        return hostname;
    }

    /**
     * Rewrites every line of the network config that contains HOSTNAME as HOSTNAME=hostName,
     * keeping other lines, then sets the running hostname. Any exception is logged and ends the
     * method.
     */
    public static void SetHostName(String hostName) {
        try {
            // The whole file is read into memory before root is remounted writable, so the writer
            // can truncate and rewrite it in one pass.
            BufferedReader reader = new BufferedReader(new FileReader(NETWORK_CONFIG_FILE));
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                if (line.contains(HOSTNAME_KEY))
                    line = HOSTNAME_KEY + "=" + hostName;
                sb.append(line);
                sb.append(System.lineSeparator());
                line = reader.readLine();
            }
            reader.close();

            Helper.RemountRootRW();
            BufferedWriter writer = new BufferedWriter(new FileWriter(NETWORK_CONFIG_FILE));
            writer.write(sb.toString(), 0, sb.length());
            writer.close();
            __HostnameCached = GetHostnameOfFixedLength(hostName, HOST_NAME_LENGTH);
            Helper.RemountRootRO();
            // Quote the name so the shell does not interpret it
            String quotedHostName = "'" + String.valueOf(hostName).replace("'", "'\\''") + "'";
            ShellHelper.RunShellCommandStdOut("hostname " + quotedHostName);
        } catch (Exception e) {
            AtolaLogger.WriteError(e);
        }
    }

    /**
     * Returns the hardware address as uppercase hex with no separators, e.g. twelve characters for
     * a six-byte MAC. Any exception, including the one from an unknown interface name, gives an
     * empty string.
     */
    public static String GetMACAddress(String eth) {
        try {
            NetworkInterface network = NetworkInterface.getByName(eth);
            byte[] mac = network.getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Extracts each IPv4 address shown for the device; with several addresses the output holds one
     * per line, trimmed only at the ends.
     */
    public static String GetIP(String eth)
    {
        if(eth.isEmpty())
            return "";
        try {
            String cmd = "ip -4 addr show " + eth + " |  grep -oP '(?<=inet\\s)\\d+(\\.\\d+){3}'";
            return ShellHelper.RunShellCommandStdOut(cmd).trim();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static int ConvertNetmaskToCIDR(InetAddress netmask) {
        byte[] netmaskBytes = netmask.getAddress();
        int cidr=0;
        boolean zero=false;

        for(byte b : netmaskBytes)
        {
            int mask=0x80;

            for(int i=0; i<8; i++)
            {
                int result = b & mask;
                if(result == 0)
                    zero=true;
                else if(zero)
                    throw new IllegalArgumentException("Invalid netmask.");
                else
                    cidr++;
                mask >>>= 1;
            }
        }
        return cidr;
    }

    /**
     * Connects or disconnects the device through nmcli. On connecting the static port it also sets
     * manual IPv4 addresses from the stored pairs. Exceptions are swallowed.
     */
    public static void SwitchConnection(String eth, boolean doConnect)
    {
        if(eth.isEmpty())
            return;
        try {
            var action = doConnect ? "connect" : "disconnect";
            ShellHelper.RunShellCommand("nmcli dev " + action + " " + eth);
            if (doConnect && eth.equals(ETH1_STATIC_DEVICE)) {
                var ipPairs = GetExistingIps();
                var sb = new StringBuilder();
                for (var ipPair : ipPairs) {
                    var pair = ipPair.split("/");
                    if (pair.length > 1 && ValidateIP(pair[0]) && ValidateNetmask(pair[1])) {
                        var cidr = ConvertNetmaskToCIDR(InetAddress.getByName(pair[1]));
                        sb.append(pair[0]);
                        sb.append("/" + cidr + " ");
                    }
                }
                ShellHelper.RunShellCommand("nmcli dev mod " + eth + " ipv4.method manual ipv4.addr \"" + sb + "\"");
            }
        } catch (Exception e) {
        }
    }
    public static String RefreshConnection() {
        return RefreshConnection(false);
    }

    /**
     * Without doReconnect, an unchanged device only reports its IP. Otherwise the previous device
     * is disconnected and the newly found one connected. If no device is found, the old one stays
     * disconnected and __LastConnectedEth becomes empty.
     */
    public static String RefreshConnection(boolean doReconnect) {
        var eth = NetworkHelper.FindUsedEthernetDevice();
        if(!doReconnect && eth.equals(__LastConnectedEth))
            return GetIP(eth);

        if(__LastConnectedEth.isEmpty()){
            SwitchConnection(ETH1_STATIC_DEVICE,false);
            SwitchConnection(ETH2_DYNAMIC_DEVICE,false);
        }
        else
            SwitchConnection(__LastConnectedEth,false);

        if(!eth.isEmpty())
            SwitchConnection(eth,true);
        __LastConnectedEth = eth;
        return GetIP(eth);
    }

    /**
     * Deletes the nmcli connection whose listing line mentions the static device, if any, then
     * adds a fresh manual one with two fixed /24 addresses.
     */
    public static void RecreateStaticConnection() {
        var conName = ShellHelper.RunShellCommandStdOut("nmcli con | grep " + ETH1_STATIC_DEVICE + " |  awk '{print $1}'").trim();
        if (!conName.isEmpty())
            ShellHelper.RunShellCommand("nmcli con del " + conName);
        var addConnection = "nmcli con add type ethernet con-name " + ETH1_STATIC_DEVICE + " ifname " + ETH1_STATIC_DEVICE + " ipv4.method manual ipv4.addresses \"192.168.0.188/24, 10.0.0.188/24\"";
        ShellHelper.RunShellCommand(addConnection);
    }

    /**
     * Finds the interface holding the address and converts that address's prefix length to dotted
     * form; if nothing matches, or on an exception (which is logged), it returns an empty string.
     */
    public static String GetIpMask(String ipAddress) {
        String mask = "";
        try {
            int prefix = -1;
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            NetworkInterface network = NetworkInterface.getByInetAddress(inetAddress);
            for (InterfaceAddress address : network.getInterfaceAddresses()) {
                if (address.getAddress().equals(inetAddress))
                    prefix = address.getNetworkPrefixLength();
            }
            if (prefix > -1)
                mask = maskPrefixToString(prefix);
        } catch (Exception e) {
            AtolaLogger.Write(e);
        }
        return mask;
    }

    /**
     * Builds the mask from the top prefix bits: prefix 20 gives 0xfffff000, so 255.255.240.0. The
     * prefix is expected in 1 to 32.
     */
    public static String maskPrefixToString(int prefix) {
        int mask = 0xffffffff << (32 - prefix);
        int value1 = (mask >> 24 & 0xff);
        int value2 = (mask >> 16 & 0xff);
        int value3 = (mask >> 8 & 0xff);
        int value4 = mask & 0xff;
        return value1 + "." + value2 + "." + value3 + "." + value4;
    }

    /**
     * sysfs reports the device size in 512-byte sectors; a size of 1000000 gives sector 999900.
     * Callers multiply by 512 to get the byte offset.
     */
    public static long GetIpAddressSectorNumber(String bootDeviceName) {
        return Long.parseLong(ShellHelper.RunShellCommandFull("cat /sys/block/" + bootDeviceName + "/size").Output().trim()) - OFFSET_FROM_LAST_DEVICE_SECTOR;
    }

    /**
     * Matches a full dotted quad with each octet from 0 to 255; up to three digits per octet, so
     * "010" passes.
     */
    public static Boolean ValidateIP(String address) {
        final String PATTERN = "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
        return address.matches(PATTERN);
    }

    public static Boolean ValidateNetmask(String address) {
        final String PATTERN = "(254|252|248|240|224|192|128)\\.0\\.0\\.0|" +
                "255\\.(254|252|248|240|224|192|128|0)\\.0\\.0|" +
                "255\\.255\\.(254|252|248|240|224|192|128|0)\\.0|" +
                "255\\.255\\.255\\.(254|252|248|240|224|192|128|0)";
        return address.matches(PATTERN);
    }

    public static String[] GetExistingIps() {
        StringBuilder storedIps = new StringBuilder();
        final int signatureLength = IP_SIGNATURE.getBytes().length;
        try (RandomAccessFile file = Helper.GetBootDeviceFile()) {
            file.seek(NetworkHelper.GetIpAddressSectorNumber(GetBootDeviceName()) * 512L);
            // Signature followed by two 12-byte address/mask/MTU entries, as UpdateIPs writes them
            final byte[] byteBuffer = new byte[signatureLength + 2 * 12];
            file.read(byteBuffer);
            String readSignature = new String(Arrays.copyOfRange(byteBuffer, 0, signatureLength));
            if(!readSignature.equals(IP_SIGNATURE))
                return DEFAULT_IPS;
            for (int i = 0; i < 2; i++) {
                byte[] ipWithMask = Arrays.copyOfRange(byteBuffer, signatureLength + i * 12, signatureLength + i * 12 + 8);
                String ip = InetAddress.getByAddress(Arrays.copyOfRange(ipWithMask, 0, 4)).getHostAddress();
                String mask = InetAddress.getByAddress(Arrays.copyOfRange(ipWithMask, 4, 8)).getHostAddress();
                if (ValidateIP(ip) && ValidateNetmask(mask)) {
                    storedIps.append(ip);
                    storedIps.append("/");
                    storedIps.append(mask);
                    storedIps.append("\n");
                }
            }
        } catch (Exception ignored) {
        }
        String ipsString = storedIps.toString().trim();
        if (ipsString.isEmpty())
            return DEFAULT_IPS;
        return ipsString.split("\n");
    }

    /**
     * Zeroes one 512-byte sector at the settings position, writes the signature, then appends
     * address bytes, mask bytes and MTU bytes for each "ip/mask" pair.
     */
    public static void UpdateIPs(String[] ipAddresses, int mtu) {
        try (RandomAccessFile file = Helper.GetBootDeviceFile()) {
            final long ipSettingsPosition = NetworkHelper.GetIpAddressSectorNumber(GetBootDeviceName()) * 512L;
            file.seek(ipSettingsPosition);
            byte[] bytes = new byte[512];
            Arrays.fill(bytes,(byte)0);
            file.write(bytes);
            file.seek(ipSettingsPosition);
            file.writeBytes(IP_SIGNATURE);
            for (String ipmask : ipAddresses) {
                String[] parms = ipmask.split("/");
                // Strings without exactly one slash are skipped silently.
                if (parms.length == 2) {
                    InetAddress addr;
                    InetAddress mask;
                    // Both names are resolved before anything is written, so a pair that fails to
                    // parse leaves no partial entry and is only logged.
                    try {
                        addr = InetAddress.getByName(parms[0]);
                        mask = InetAddress.getByName(parms[1]);
                        file.write(addr.getAddress());
                        file.write(mask.getAddress());
                        byte[] mtuBytes = Helper.ConvertToBytes(mtu);
                        file.write(mtuBytes);
                        AtolaLogger.WriteInfo("IP stored: " + addr.getHostAddress() + " | " + mask.getHostAddress() + " | " + mtu);
                    } catch (Exception ex) {
                        AtolaLogger.WriteError(ex);
                    }
                }
            }
        } catch (Exception e) {
            AtolaLogger.Write(e);
        }
    }
}
