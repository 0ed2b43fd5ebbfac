package app.pridevex.vpncore.fvXv2ray.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The set of IPv4 networks a tunnel routes: networks are added as included or excluded, and the most specific
 * network that holds an address decides for it (at equal prefix, excluded wins). getPositiveIPList gives the
 * routes that carry exactly the included addresses.
 */
public class NetworkSpace {

    private final List<ipAddress> networks = new ArrayList<>();

    public synchronized void addIP(CIDRIP ip, boolean include) {
        networks.add(new ipAddress(ip, include));
    }

    public synchronized void clear() {
        networks.clear();
    }

    /** The networks added as included (true) or as excluded (false), in the order they were added. */
    public synchronized Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress net : networks) {
            if (net.included == included) {
                result.add(net);
            }
        }
        return result;
    }

    /** Routes, none inside another, that cover the included addresses and none of the excluded ones. */
    public synchronized Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> result = new ArrayList<>();
        cover(0, 0, result);
        return result;
    }

    private void cover(long net, int mask, List<ipAddress> result) {
        ipAddress here = new ipAddress(net, mask, false);
        boolean included = false;
        int decidingMask = -1;
        boolean split = false;
        for (ipAddress entry : networks) {
            if (entry.networkMask <= mask && entry.containsNet(here)) {
                if (entry.networkMask > decidingMask || (entry.networkMask == decidingMask && !entry.included)) {
                    decidingMask = entry.networkMask;
                    included = entry.included;
                }
            } else if (entry.networkMask > mask && here.containsNet(entry)) {
                split = true;
            }
        }
        if (!split) {
            if (included) {
                result.add(new ipAddress(net, mask, true));
            }
            return;
        }
        cover(net, mask + 1, result);
        cover(net | (1L << (31 - mask)), mask + 1, result);
    }

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.network, ip.len, include);
        }

        ipAddress(long address, int mask, boolean include) {
            this.networkMask = mask;
            this.netAddress = address & CIDRIP.maskOf(mask);
            this.included = include;
        }

        /** Whether the other network lies inside this one (or is the same). */
        public boolean containsNet(ipAddress other) {
            return other.networkMask >= networkMask
                && (other.netAddress & CIDRIP.maskOf(networkMask)) == netAddress;
        }

        public String getIPv4Address() {
            return CIDRIP.toText(netAddress);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }
}
