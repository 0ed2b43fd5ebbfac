/*
 * Static pass-throughs that forward every call unchanged to PrefUtil and return its result.
 * Callers in this package can then reach those helpers without referring to PrefUtil directly.
 * Methods take a key with a fallback, a single value, or a Context. What each one computes lives
 * entirely in PrefUtil, so changing behaviour means changing that class, not this one. The class
 * is abstract and has only static members, so it is never instantiated.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;

public abstract class PrefStore {

    public static String sN(String key, String fallback) {
        return PrefUtil.sN(key, fallback);
    }

    public static String sEn(String key, String fallback) {
        return PrefUtil.sEn(key, fallback);
    }

    public static String DeEx(String value) {
        return PrefUtil.DeEx(value);
    }

    public static String Nx(String key, String fallback) {
        return PrefUtil.Nx(key, fallback);
    }

    public static String PbX(String key, String fallback) {
        return PrefUtil.PbX(key, fallback);
    }

    public static String Ap(String key, String fallback) {
        return PrefUtil.Ap(key, fallback);
    }

    public static String EnEx(String value) {
        return PrefUtil.EnEx(value);
    }

    public static String deS(String value) {
        return PrefUtil.deS(value);
    }

    public static String dX(String value) {
        return PrefUtil.dX(value);
    }

    public static String enS(String value) {
        return PrefUtil.enS(value);
    }

    public static String eX(String value) {
        return PrefUtil.eX(value);
    }

    public static String aX(Context context) {
        return PrefUtil.aX(context);
    }

    public static String aBx(Context context) {
        return PrefUtil.aBx(context);
    }

    public static String xQ(String key, String fallback) {
        return PrefUtil.xQ(key, fallback);
    }

    public static String xO(String key, String fallback) {
        return PrefUtil.xO(key, fallback);
    }
}
