package unnamed;

/** Holds the program's hidden strings: nothing is decoded, so a hidden string is what was stored, "". */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded, String key) {
        return encoded;
    }
}
