/*
 * Gives the tunnel a free private subnet, the DNS servers of the device's non-VPN network, a free
 * loopback port, and a way to kill leftover copies of a program it runs. selectPrivateAddress
 * compares each interface's IPv4 address with a fixed table of candidate subnets, tried in order.
 * getNetworkDnsServer asks ConnectivityManager first and falls back to /etc/resolv.conf.
 * killProcess finds processes by scanning /proc for a matching command line. The methods share no
 * state beyond that constant table.
 */
package app.pridevex.vpncore.fvXv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.pridevex.vpncore.fvXv2ray.core.CIDRIP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Network and process helpers for the tunnel. */
public final class VpnUtils {

    private VpnUtils() {
    }

    /** The tunnel interface's address, its subnet (network address and prefix) and the router address tun2socks takes. */
    public static class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        public final String mRouter;

        public PrivateAddress(String ipAddress, String subnet, int prefixLength, String router) {
            this.mIpAddress = ipAddress;
            this.mSubnet = subnet;
            this.mPrefixLength = prefixLength;
            this.mRouter = router;
        }
    }

    private static final PrivateAddress[] CANDIDATES = {
        new PrivateAddress("10.0.0.1", "10.0.0.0", 8, "10.0.0.2"),
        new PrivateAddress("172.16.0.1", "172.16.0.0", 12, "172.16.0.2"),
        new PrivateAddress("192.168.0.1", "192.168.0.0", 16, "192.168.0.2"),
        new PrivateAddress("169.254.1.1", "169.254.1.0", 24, "169.254.1.2"),
    };

    /** The first private subnet that no interface of this machine has an address in. */
    public static PrivateAddress selectPrivateAddress() throws Exception {
        List<Long> used = new ArrayList<>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    // The address is stored as an unsigned 32-bit number so it can be masked
                    // against each candidate's network below.
                    used.add(CIDRIP.toLong(address.getAddress().getHostAddress()));
                }
            }
        }
        for (PrivateAddress candidate : CANDIDATES) {
            CIDRIP subnet = new CIDRIP(candidate.mSubnet, candidate.mPrefixLength);
            boolean free = true;
            for (long address : used) {
                if ((address & CIDRIP.maskOf(subnet.len)) == subnet.network) {
                    free = false;
                }
            }
            if (free) {
                return candidate;
            }
        }
        // Reached only when every one of the four candidates holds an interface address.
        throw new Exception("no free private subnet for the tunnel");
    }

    /**
     * The IPv4 DNS servers (at most two) of the network the device uses outside any VPN; where none is known, the
     * name servers of /etc/resolv.conf.
     */
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            List<Network> networks = new ArrayList<>();
            // The active network goes first so its servers come first. getAllNetworks lists it
            // again, but the contains check below drops addresses already taken.
            if (cm.getActiveNetwork() != null) {
                networks.add(cm.getActiveNetwork());
            }
            Collections.addAll(networks, cm.getAllNetworks());
            for (Network network : networks) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                LinkProperties link = cm.getLinkProperties(network);
                // Networks that use VPN transport are skipped, so servers reached through a VPN,
                // this one included, are not returned. A network without link properties is
                // skipped too.
                if (link == null || (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))) {
                    continue;
                }
                for (InetAddress dns : link.getDnsServers()) {
                    // Only IPv4 addresses are kept, each once, and the count never passes two.
                    if (dns instanceof Inet4Address && !servers.contains(dns.getHostAddress()) && servers.size() < 2) {
                        servers.add(dns.getHostAddress());
                    }
                }
                // The method returns at the first network that yields a server, so servers from
                // two networks are never mixed.
                if (!servers.isEmpty()) {
                    return servers;
                }
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/etc/resolv.conf"))) {
            String line;
            while ((line = reader.readLine()) != null && servers.size() < 2) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 2 && parts[0].equals("nameserver") && parts[1].matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                    servers.add(parts[1]);
                }
            }
        } catch (IOException e) {
            // no resolver file on this system
        }
        return servers;
    }

    /** The first of count ports from start that can be bound on the loopback address, or 0 if none can. */
    public static int findAvailablePort(int start, int count) {
        for (int port = start; port < start + count; port++) {
            try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
                return port;
            } catch (IOException e) {
                // in use
            }
        }
        return 0;
    }

    /** Kills every process that runs the given program (by its path), trying four times; throws if one survives. */
    public static void killProcess(File binary) throws Exception {
        // /proc/self resolves to this process's own pid directory, so its name is skipped below
        // and this process never kills itself.
        String self = new File("/proc/self").getCanonicalFile().getName();
        List<String> paths = new ArrayList<>();
        paths.add(binary.getPath());
        // Both the given path and the canonical path are compared, because a process's command
        // line may hold either form.
        paths.add(binary.getCanonicalPath());
        for (int attempt = 0; attempt < 4; attempt++) {
            List<String> pids = new ArrayList<>();
            File[] entries = new File("/proc").listFiles();
            for (File entry : entries == null ? new File[0] : entries) {
                // Only numeric /proc entries are processes.
                if (!entry.getName().matches("\\d+") || entry.getName().equals(self)) {
                    continue;
                }
                String command = commandOf(entry);
                if (!command.isEmpty() && paths.contains(command)) {
                    pids.add(entry.getName());
                }
            }
            if (pids.isEmpty()) {
                return;
            }
            for (String pid : pids) {
                // Each match gets kill -9 and is waited for. A 100 ms pause follows before the
                // next scan, and a scan that finds no match returns.
                Runtime.getRuntime().exec(new String[]{"kill", "-9", pid}).waitFor();
            }
            Thread.sleep(100);
        }
        throw new Exception("could not stop " + binary.getPath());
    }

    /** The program a process was started with (its first argument), or "" where that can't be read. */
    private static String commandOf(File procEntry) {
        try (InputStream in = new FileInputStream(new File(procEntry, "cmdline"))) {
            StringBuilder argument = new StringBuilder();
            int b;
            // cmdline separates arguments with NUL bytes, so reading stops at the first 0 (or at
            // -1), which keeps only the program argument. An empty cmdline gives "", which the
            // caller skips.
            while ((b = in.read()) > 0) {
                argument.append((char) b);
            }
            return argument.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
