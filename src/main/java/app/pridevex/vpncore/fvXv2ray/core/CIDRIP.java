package app.pridevex.vpncore.fvXv2ray.core;

/**
 * An IPv4 network: a dotted-quad address and a prefix length (0..32). The address is kept as given and also
 * masked to the network's first address. A text that is not a dotted quad throws NumberFormatException
 * (an IllegalArgumentException).
 */
public class CIDRIP {

    public final String mIp;
    public final int len;
    /** The network's first address, as an unsigned 32-bit number. */
    public final long network;

    public CIDRIP(String ip, int prefix) {
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("prefix out of range: " + prefix);
        }
        this.mIp = ip;
        this.len = prefix;
        this.network = toLong(ip) & maskOf(prefix);
    }

    /** The address of a dotted quad as an unsigned 32-bit number. */
    public static long toLong(String ip) {
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            throw new NumberFormatException("not an IPv4 address: \"" + ip + "\"");
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new NumberFormatException("not an IPv4 address: \"" + ip + "\"");
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    public static String toText(long address) {
        return ((address >> 24) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 8) & 0xff) + "." + (address & 0xff);
    }

    public static long maskOf(int prefix) {
        return prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
    }

    @Override
    public String toString() {
        return toText(network) + "/" + len;
    }
}
