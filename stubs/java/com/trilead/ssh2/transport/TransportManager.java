/*
 * Stand-in for trilead-ssh2's TransportManager (outside code: the served trilead keeps createInetAddress private).
 * Only the member the app calls: a host name or dotted quad resolved to an address, for real.
 */
package com.trilead.ssh2.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TransportManager {

    /** A dotted quad is taken as it is (no lookup); any other name is resolved by the system's resolver. */
    public static InetAddress createInetAddress(String host) throws UnknownHostException {
        String[] parts = host == null ? new String[0] : host.split("\\.", -1);
        byte[] bytes = new byte[4];
        boolean dottedQuad = parts.length == 4;
        for (int i = 0; dottedQuad && i < 4; i++) {
            dottedQuad = parts[i].matches("\\d{1,3}") && Integer.parseInt(parts[i]) <= 255;
            bytes[i] = dottedQuad ? (byte) Integer.parseInt(parts[i]) : 0;
        }
        if (dottedQuad) {
            return InetAddress.getByAddress(host, bytes);
        }
        return InetAddress.getByName(host);
    }
}
