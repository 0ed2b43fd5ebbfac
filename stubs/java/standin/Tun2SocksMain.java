/*
 * Stand-in for the tun2socks binary (an outside program that can't be had), started by the Tun2Socks helper with
 * tun2socks' options (--netif-ipaddr, --netif-netmask, --socks-server-addr, --tunmtu, --sock, --loglevel,
 * --udpgw-transparent-dns, --udpgw-remote-server-addr, --dnsgw; the tun descriptor is not handed to it). It reports
 * its settings, checks that the SOCKS server answers a SOCKS5 greeting and reports that, then runs until it is
 * killed. It moves no packets.
 */
package standin;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Tun2SocksMain {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("--");
            options.put(args[i], hasValue ? args[++i] : "");
        }
        String socks = options.getOrDefault("--socks-server-addr", "");
        System.out.println("tun2socks: netif " + options.get("--netif-ipaddr") + " mask " + options.get("--netif-netmask")
            + ", mtu " + options.get("--tunmtu") + ", SOCKS server " + socks
            + ", udpgw " + options.getOrDefault("--udpgw-remote-server-addr", "none")
            + (options.containsKey("--udpgw-transparent-dns") ? " (transparent DNS)" : "")
            + ", dnsgw " + options.getOrDefault("--dnsgw", "none"));
        try (Socket socket = new Socket()) {
            int colon = socks.lastIndexOf(':');
            socket.connect(new InetSocketAddress(socks.substring(0, colon), Integer.parseInt(socks.substring(colon + 1))), 3000);
            socket.getOutputStream().write(new byte[]{5, 1, 0});
            InputStream in = socket.getInputStream();
            if (in.read() != 5 || in.read() != 0) {
                throw new Exception("no SOCKS5 answer");
            }
            System.out.println("tun2socks: SOCKS server " + socks + " ready");
        } catch (Exception e) {
            System.out.println("tun2socks: SOCKS server " + socks + " unreachable: " + e);
        }
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
    }
}
