/*
 * Keeps a random salt in a SharedPreferences store and derives a secret key from a fixed
 * passphrase and that salt with a PBE key factory. The constructor runs init(false), which reads
 * the stored salt. If no salt can be read, or a fresh start is asked for, init clears the entries
 * starting with keyPrefix(null), writes a new salt and reads it back before deriving. Store keys
 * are formatted from prefix plus an optional group and field, and clearEntries and removeEntry
 * delete entries by that scheme.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {

    public static final String ROOT = StringDecoder.decode("", "");

    public final SharedPreferences prefs;
    /**
     * Set by init only after key derivation succeeds; when init fails, key and prefix are set to
     * null instead.
     */
    public IvParameterSpec iv;
    public SecretKey key;
    public byte[] salt;
    public String prefix = StringDecoder.decode("", "");
    public String algorithm;

    public EncryptedPrefs(SharedPreferences preferences) {
        prefs = preferences;
        init(false);
    }

    /**
     * Stores 16 random bytes as Base64 with NO_WRAP, so the saved string holds no line breaks;
     * apply() updates the in-memory store at once, so the readSalt call that follows in init
     * already sees the new value.
     */
    public final void writeSalt() {
        final int saltSize = 16;
        byte[] bytes = new byte[saltSize];
        // Using a secure random
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);

        // Saving in preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(bytes, Base64.NO_WRAP));
        editor.apply();
    }

    /**
     * Returns null both when no salt is stored and when the stored text fails Base64 decoding, and
     * init treats either case as a reason to make a new salt.
     */
    public final byte[] readSalt() {
        try {
            String salt = prefs.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            return salt != null ? Base64.decode(salt, Base64.DEFAULT) : null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * A null group picks the second format, which init uses through clearEntries(null) to match
     * entries regardless of group.
     */
    public final String keyPrefix(String group) {
        if (group != null) {
            return String.format(StringDecoder.decode("", ""), prefix, group);
        } else {
            return String.format(StringDecoder.decode("", ""), prefix);
        }
    }

    public final String buildKey(String group, String field) {
        return String.format(StringDecoder.decode("", ""), prefix, group, field);
    }

    public void init(boolean create) {
        algorithm = StringDecoder.decode("", "");
        byte[] iv = new byte[]{};
        char[] passphrase = StringDecoder.decode("", "").toCharArray();

        // Reading stored salt
        salt = null;
        if (!create) {
            salt = readSalt();
        }

        // Creating/writing new salt and cleaning up old entries
        if (create || salt == null) {
            clearEntries(null);
            writeSalt();
            salt = readSalt();
        }

        // Preparing encryption key
        SecretKey tmp = null;
        if (salt != null) {
            try {
                // Derives a 128-bit key from the passphrase and salt with 16 iterations
                SecretKeyFactory factory = SecretKeyFactory.getInstance(StringDecoder.decode("", ""));
                KeySpec keySpec = new PBEKeySpec(passphrase, salt, 16, 128);
                tmp = factory.generateSecret(keySpec);
                // Re-wraps the derived bytes under the algorithm name so the key is typed for that
                // cipher rather than for the key factory.
                SecretKey secret = new SecretKeySpec(tmp.getEncoded(), algorithm);
                this.key = secret;
                this.iv = new IvParameterSpec(iv);
                // Returning here skips the reset below, which runs only when the salt is still
                // null or derivation threw.
                return;
            }
            catch (Exception e) {
                StringDecoder.decode("", "");
            }
        }
        key = null;
        prefix = null;
    }

    public void clearEntries(String group) {
        SharedPreferences.Editor editor = prefs.edit();
        // Every key starting with the computed prefix is removed through one editor, and the
        // removals are applied together after the loop.
        Set<String> keys = prefs.getAll().keySet();
        String prefix = keyPrefix(group);
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Removes one entry whose key is built the same way as in buildKey; a missing key leaves the
     * store unchanged.
     */
    public void removeEntry(String group, String field) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(buildKey(group, field));
        editor.apply();
    }
}
