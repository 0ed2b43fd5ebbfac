package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

// Text held in its stored form (Base64 of the UTF-8 bytes) and its keyed variant.
public class Base64Util {

    // The base-16 digits that TextCodec.hexToString reads.
    public static final String ALPHABET = "0123456789abcdef";

    // Hex of the built-in default value (read through TextCodec.hexToString).
    public static final String defaultValue = StringDecoder.decode("", "");

    // Hex of the keys for encodeWithKey and encrypt (read through TextCodec.hexToString).
    public static final String ENCODING_KEY = StringDecoder.decode("", "");
    public static final String ENCODED_KEY = StringDecoder.decode("", "");

    // Turns stored text into the text it stands for; "" if it is not in the stored form.
    public static String encode(String stored) {
        if (stored == null) {
            return "";
        }
        try {
            return new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // The inverse of encode: the stored form of a text.
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeOrDefault(String text, String defaultText) {
        return (text == null || text.isEmpty()) ? defaultText : decode(text);
    }

    // Stored form of the text with its bytes mixed with the key's; KeyedCipher.decode with the same key reverses it.
    public static String encodeWithKey(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length && keyBytes.length > 0; i++) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encrypt(String text, String key) {
        return encodeWithKey(text, key);
    }
}
