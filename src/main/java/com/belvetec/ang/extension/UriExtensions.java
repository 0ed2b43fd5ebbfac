package com.belvetec.ang.extension;

import java.net.IDN;
import java.net.URI;

/** Extensions the parsers use. */
public final class UriExtensions {

    private UriExtensions() {
    }

    /** The URI's host in Unicode, without the brackets of an IPv6 address. */
    public static String getIdnHost(URI uri) {
        String host = uri.getHost();
        if (host == null) {
            return "";
        }
        return IDN.toUnicode(host.replace("[", "").replace("]", ""), IDN.ALLOW_UNASSIGNED);
    }
}
