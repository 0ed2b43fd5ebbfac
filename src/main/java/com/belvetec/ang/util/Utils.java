package com.belvetec.ang.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Text helpers of the share-link parsers and the profile helper. */
public final class Utils {

    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /** A share link made fit for java.net.URI: trimmed, with spaces escaped. */
    public String escapeForUri(String text) {
        return text.trim().replace(" ", "%20");
    }

    /** URL-decodes the text; the text itself when it can't be decoded. */
    public String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return text;
        }
    }

    public int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
