package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

// Reads text stored as Base64 of its UTF-8 bytes mixed with the key's bytes (the form Base64Util.encodeWithKey writes).
public class KeyedCipher {

    // Throws IllegalArgumentException when the data is not Base64.
    public static String decode(String data, String key) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length && keyBytes.length > 0; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
