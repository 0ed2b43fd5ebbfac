package app.pridevex.vpncore.fvXv2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringDecoder;
import unnamed.TextCodec;

/**
 * A shorthand class for working with {@link SharedPreferences}
 */
public class PrefUtil {

	public static final String PREFIX = StringDecoder.decode("", "");

	static {
		System.loadLibrary(StringDecoder.decode("", ""));
	}

	public static native String Ap(String first, String second);
	public static native String DeEx(String text);
	public static native String EnEx(String text);
	public static native String Nx(String first, String second);
	public static native String PbX(String first, String second);
	public static native String aBx(Context context);
	public static native String aX(Context context);
	public static native String dX(String text);
	public static native String deS(String text);
	public static native String eX(String text);
	public static native String enS(String text);
	public static native String sEn(String first, String second);
	public static native String sN(String first, String second);
	public static native String xO(String first, String second);
	public static native String xQ(String first, String second);

	public Object tag;

	public final SharedPreferences prefs;


	/**
	 * Wrap a {@link SharedPreferences} for use
	 *
	 * @param prefs preferences instance.
	 */
	public PrefUtil(SharedPreferences prefs) {
		this.prefs = prefs;
	}


	/**
	 * Remove a key without a prefix
	 *
	 * @param key key to remove
	 */
	public void removeKey(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		String.format(StringDecoder.decode("", ""), key);
		editor.remove(key);
		editor.apply();
	}

	/**
	 * Remove a key with a prefix
	 *
	 * @param key key to remove
	 * @param prefix prefix to use
	 */
	public void removePrefixedKey(String key, String prefix) {
		SharedPreferences.Editor editor = prefs.edit();
		key = buildKey(key, prefix);
		String.format(StringDecoder.decode("", ""), key);
		editor.remove(key);
		editor.apply();
	}

	/**
	 * Get a boolean value
	 *
	 * @param key key to look up
	 * @param fallback fallback to return on error
	 * @return value if found, fallback otherwise
	 */
	public boolean getBoolean(String key, boolean fallback) {
		try {
			boolean out = prefs.getBoolean(key, fallback);
			String.format(StringDecoder.decode("", ""), key, out);
			return out;
		} catch (ClassCastException ignored) {
			String.format(StringDecoder.decode("", ""), key);
		}
		return fallback;
	}

	/**
	 * Get a string value
	 *
	 * @param key key to look up
	 * @return value if found, null otherwise
	 */
	public String getString(String key) {
		try {
			String out = prefs.getString(key, null);
			String.format(StringDecoder.decode("", ""), key, out);
			return out;
		} catch (ClassCastException ignored) {
			String.format(StringDecoder.decode("", ""), key);
		}
		return null;
	}

	/**
	 * Get a string value with a prefix
	 *
	 * @param key key to look up
	 * @param prefix prefix to use
	 * @return value if found, null otherwise
	 */
	public String getPrefixedString(String key, String prefix) {
		try {
			String prefixedKey = buildKey(key, prefix);
			String out = prefs.getString(prefixedKey, null);
			String.format(StringDecoder.decode("", ""), tag, out);
			return out;
		} catch (ClassCastException ignored) {
			StringDecoder.decode("", "");
		}
		return null;
	}

	public final String buildKey(String key, String prefix) {
		return String.format(StringDecoder.decode("", ""), prefix, key);
	}

	/**
	 * Put a boolean value
	 *
	 * @param key key to associate with
	 * @param value value to put
	 */
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		String.format(StringDecoder.decode("", ""), key, value);
		editor.apply();
	}

	/**
	 * Put a string value
	 *
	 * @param key key to associate with
	 * @param value value to put
	 */
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		String.format(StringDecoder.decode("", ""), key, TextCodec.repeatEmpty(value));
		editor.apply();
	}

	/**
	 * Put a prefixed string value
	 *
	 * @param key key to associate with
	 * @param prefix prefix to use
	 * @param value value to put
	 */
	public void putPrefixedString(String key, String prefix, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		key = buildKey(key, prefix);
		String.format(StringDecoder.decode("", ""), key, value);
		editor.putString(key, value);
		editor.apply();
	}
}
