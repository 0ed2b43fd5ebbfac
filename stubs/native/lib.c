/*
 * Stand-in for the program's own native library (the file lib.so that PrefUtil and OpenVPNClient load with
 * System.loadLibrary), which can't be had. It answers the native methods those two classes declare:
 *
 *   PrefUtil: three unkeyed encode/decode pairs  EnEx/DeEx, enS/deS, eX/dX;
 *             one keyed cipher: xQ(key, text) encodes, and xO, sN, sEn, Nx, PbX, Ap (key, data) each decode
 *             what xQ encoded with the same key;
 *             the key providers aX(Context) and aBx(Context).
 *   OpenVPNClient: the URL providers aKiUrl() and aUrl(Context).
 *
 * Texts are handled as UTF-8 bytes; every encoded form is printable ASCII (Base64 or hex). Decoding malformed
 * input gives "". Keys and URLs come from the environment (VPNCORE_KEY, VPNCORE_NUMERIC_KEY, VPNCORE_AKI_URL,
 * VPNCORE_URL) and are "" when unset. It holds none of the program's strings.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    unsigned char *data;
    size_t len;
} bytes_t;

/* ---------- Java strings <-> UTF-8 ---------- */

/* A Java string as UTF-8 (surrogate pairs joined; a lone surrogate kept as its 3-byte form). NULL reads as "". */
static bytes_t jstring_to_utf8(JNIEnv *env, jstring s) {
    bytes_t out = {NULL, 0};
    jsize n = s ? (*env)->GetStringLength(env, s) : 0;
    jchar *u = malloc(sizeof(jchar) * (size_t)(n > 0 ? n : 1));
    out.data = malloc((size_t)n * 3 + 1);
    if (!u || !out.data) {
        free(u);
        free(out.data);
        out.data = NULL;
        return out;
    }
    if (n > 0) (*env)->GetStringRegion(env, s, 0, n, u);
    size_t k = 0;
    for (jsize i = 0; i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        }
        if (c < 0x80) {
            out.data[k++] = (unsigned char)c;
        } else if (c < 0x800) {
            out.data[k++] = (unsigned char)(0xC0 | (c >> 6));
            out.data[k++] = (unsigned char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out.data[k++] = (unsigned char)(0xE0 | (c >> 12));
            out.data[k++] = (unsigned char)(0x80 | ((c >> 6) & 0x3F));
            out.data[k++] = (unsigned char)(0x80 | (c & 0x3F));
        } else {
            out.data[k++] = (unsigned char)(0xF0 | (c >> 18));
            out.data[k++] = (unsigned char)(0x80 | ((c >> 12) & 0x3F));
            out.data[k++] = (unsigned char)(0x80 | ((c >> 6) & 0x3F));
            out.data[k++] = (unsigned char)(0x80 | (c & 0x3F));
        }
    }
    free(u);
    out.len = k;
    return out;
}

/* UTF-8 bytes as a Java string; a byte that doesn't start a valid sequence becomes U+FFFD. */
static jstring utf8_to_jstring(JNIEnv *env, const unsigned char *p, size_t n) {
    jchar *u = malloc(sizeof(jchar) * (n > 0 ? n : 1));
    if (!u) return (*env)->NewStringUTF(env, "");
    size_t k = 0, i = 0;
    while (i < n) {
        unsigned char b = p[i];
        uint32_t c;
        size_t need;
        if (b < 0x80) { c = b; need = 0; }
        else if (b >= 0xC2 && b <= 0xDF) { c = b & 0x1F; need = 1; }
        else if (b >= 0xE0 && b <= 0xEF) { c = b & 0x0F; need = 2; }
        else if (b >= 0xF0 && b <= 0xF4) { c = b & 0x07; need = 3; }
        else { u[k++] = 0xFFFD; i++; continue; }
        size_t j;
        for (j = 1; j <= need; j++) {
            if (i + j >= n || (p[i + j] & 0xC0) != 0x80) break;
            c = (c << 6) | (p[i + j] & 0x3F);
        }
        if (j <= need || (need == 2 && c < 0x800) || (need == 3 && (c < 0x10000 || c > 0x10FFFF))) {
            u[k++] = 0xFFFD;
            i++;
            continue;
        }
        i += need + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            u[k++] = (jchar)(0xD800 + (c >> 10));
            u[k++] = (jchar)(0xDC00 + (c & 0x3FF));
        } else {
            u[k++] = (jchar)c;
        }
    }
    jstring r = (*env)->NewString(env, u, (jsize)k);
    free(u);
    return r;
}

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

/* ---------- Base64 and hex ---------- */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *b64_encode(const unsigned char *p, size_t n) {
    char *out = malloc((n + 2) / 3 * 4 + 1);
    if (!out) return NULL;
    size_t k = 0, i = 0;
    for (; i + 2 < n; i += 3) {
        uint32_t v = ((uint32_t)p[i] << 16) | ((uint32_t)p[i + 1] << 8) | p[i + 2];
        out[k++] = B64[v >> 18];
        out[k++] = B64[(v >> 12) & 63];
        out[k++] = B64[(v >> 6) & 63];
        out[k++] = B64[v & 63];
    }
    if (i < n) {
        uint32_t v = (uint32_t)p[i] << 16;
        if (i + 1 < n) v |= (uint32_t)p[i + 1] << 8;
        out[k++] = B64[v >> 18];
        out[k++] = B64[(v >> 12) & 63];
        out[k++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        out[k++] = '=';
    }
    out[k] = 0;
    return out;
}

static int b64_value(unsigned char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+' || c == '-') return 62;
    if (c == '/' || c == '_') return 63;
    return -1;
}

/* Base64 (padding optional, white space skipped) to bytes; returns 0 when the text isn't Base64. */
static int b64_decode(const unsigned char *s, size_t n, bytes_t *out) {
    out->data = malloc(n / 4 * 3 + 3);
    out->len = 0;
    if (!out->data) return 0;
    uint32_t acc = 0;
    int bits = 0, pad = 0;
    for (size_t i = 0; i < n; i++) {
        unsigned char c = s[i];
        if (c == ' ' || c == '\n' || c == '\r' || c == '\t') continue;
        if (c == '=') { pad++; continue; }
        int v = b64_value(c);
        if (v < 0 || pad) goto bad;
        acc = (acc << 6) | (uint32_t)v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out->data[out->len++] = (unsigned char)(acc >> bits);
        }
    }
    /* leftover bits must be the zero filler of a 2- or 3-character tail */
    if (bits >= 6 || (acc & ((1u << bits) - 1)) != 0 || pad > 2) goto bad;
    return 1;
bad:
    free(out->data);
    out->data = NULL;
    out->len = 0;
    return 0;
}

static char *hex_encode(const unsigned char *p, size_t n) {
    static const char digits[] = "0123456789abcdef";
    char *out = malloc(n * 2 + 1);
    if (!out) return NULL;
    for (size_t i = 0; i < n; i++) {
        out[2 * i] = digits[p[i] >> 4];
        out[2 * i + 1] = digits[p[i] & 15];
    }
    out[n * 2] = 0;
    return out;
}

static int hex_value(unsigned char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static int hex_decode(const unsigned char *s, size_t n, bytes_t *out) {
    out->data = NULL;
    out->len = 0;
    if (n % 2) return 0;
    out->data = malloc(n / 2 + 1);
    if (!out->data) return 0;
    for (size_t i = 0; i < n; i += 2) {
        int hi = hex_value(s[i]), lo = hex_value(s[i + 1]);
        if (hi < 0 || lo < 0) {
            free(out->data);
            out->data = NULL;
            return 0;
        }
        out->data[out->len++] = (unsigned char)(hi << 4 | lo);
    }
    return 1;
}

/* ---------- the byte transforms ---------- */

/* EnEx/DeEx: the bytes in reverse order (its own inverse), as Base64. */
static void reverse_bytes(bytes_t *b) {
    for (size_t i = 0, j = b->len; i + 1 < j; i++, j--) {
        unsigned char t = b->data[i];
        b->data[i] = b->data[j - 1];
        b->data[j - 1] = t;
    }
}

/* enS/deS: every byte rotated by three bits, as hex. */
static void rotate_bytes(bytes_t *b, int left) {
    for (size_t i = 0; i < b->len; i++) {
        unsigned char c = b->data[i];
        b->data[i] = left ? (unsigned char)(c << 3 | c >> 5) : (unsigned char)(c >> 3 | c << 5);
    }
}

/* eX/dX: every byte moved by an amount that depends on its position, as Base64. */
static void shift_bytes(bytes_t *b, int forward) {
    for (size_t i = 0; i < b->len; i++) {
        unsigned char d = (unsigned char)(i * 7 + 13);
        b->data[i] = forward ? (unsigned char)(b->data[i] + d) : (unsigned char)(b->data[i] - d);
    }
}

/* The keyed cipher: a key-seeded byte stream (FNV-1a of the key's bytes, then splitmix64), chained on the
 * previous output byte, so that the same text gives a different result under every key. */
static uint64_t key_seed(const bytes_t *key) {
    uint64_t h = 0xcbf29ce484222325ULL;
    for (size_t i = 0; i < key->len; i++) {
        h ^= key->data[i];
        h *= 0x100000001b3ULL;
    }
    return h ^ ((uint64_t)key->len << 56);
}

static unsigned char stream_byte(uint64_t *state) {
    uint64_t z = (*state += 0x9E3779B97F4A7C15ULL);
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return (unsigned char)((z ^ (z >> 31)) >> 24);
}

static void keyed_encode(bytes_t *b, const bytes_t *key) {
    uint64_t state = key_seed(key);
    unsigned char prev = stream_byte(&state);
    for (size_t i = 0; i < b->len; i++) {
        b->data[i] = (unsigned char)(b->data[i] ^ stream_byte(&state) ^ prev);
        prev = b->data[i];
    }
}

static void keyed_decode(bytes_t *b, const bytes_t *key) {
    uint64_t state = key_seed(key);
    unsigned char prev = stream_byte(&state);
    for (size_t i = 0; i < b->len; i++) {
        unsigned char c = b->data[i];
        b->data[i] = (unsigned char)(c ^ stream_byte(&state) ^ prev);
        prev = c;
    }
}

/* ---------- glue ---------- */

enum { AS_BASE64, AS_HEX };

static jstring bytes_out(JNIEnv *env, const bytes_t *b, int form) {
    char *text = form == AS_HEX ? hex_encode(b->data, b->len) : b64_encode(b->data, b->len);
    if (!text) return empty(env);
    jstring r = (*env)->NewStringUTF(env, text);
    free(text);
    return r;
}

/* Reads an encoded Java string into bytes; 0 when it isn't in the given form. */
static int bytes_in(JNIEnv *env, jstring s, int form, bytes_t *out) {
    bytes_t raw = jstring_to_utf8(env, s);
    if (!raw.data) return 0;
    int ok = form == AS_HEX ? hex_decode(raw.data, raw.len, out) : b64_decode(raw.data, raw.len, out);
    free(raw.data);
    return ok;
}

typedef void (*unkeyed_fn)(bytes_t *, int);

static void reverse_step(bytes_t *b, int encode) {
    (void)encode;
    reverse_bytes(b);
}

static jstring unkeyed_encode(JNIEnv *env, jstring text, unkeyed_fn fn, int form) {
    bytes_t b = jstring_to_utf8(env, text);
    if (!b.data) return empty(env);
    fn(&b, 1);
    jstring r = bytes_out(env, &b, form);
    free(b.data);
    return r;
}

static jstring unkeyed_decode(JNIEnv *env, jstring data, unkeyed_fn fn, int form) {
    bytes_t b;
    if (!bytes_in(env, data, form, &b)) return empty(env);
    fn(&b, 0);
    jstring r = utf8_to_jstring(env, b.data, b.len);
    free(b.data);
    return r;
}

static jstring keyed(JNIEnv *env, jstring key, jstring data, int encode) {
    bytes_t k = jstring_to_utf8(env, key);
    bytes_t b;
    jstring r;
    if (!k.data) return empty(env);
    if (encode) {
        b = jstring_to_utf8(env, data);
        if (!b.data) {
            free(k.data);
            return empty(env);
        }
        keyed_encode(&b, &k);
        r = bytes_out(env, &b, AS_BASE64);
    } else {
        if (!bytes_in(env, data, AS_BASE64, &b)) {
            free(k.data);
            return empty(env);
        }
        keyed_decode(&b, &k);
        r = utf8_to_jstring(env, b.data, b.len);
    }
    free(k.data);
    free(b.data);
    return r;
}

static jstring from_env(JNIEnv *env, const char *name) {
    const char *v = getenv(name);
    if (!v) v = "";
    return utf8_to_jstring(env, (const unsigned char *)v, strlen(v));
}

/* A URL from the environment in the stored form the program keeps it in (Base64, which Base64Util.encode reads). */
static jstring url_from_env(JNIEnv *env, const char *name) {
    const char *v = getenv(name);
    if (!v) v = "";
    char *text = b64_encode((const unsigned char *)v, strlen(v));
    if (!text) return empty(env);
    jstring r = (*env)->NewStringUTF(env, text);
    free(text);
    return r;
}

/* ---------- app.pridevex.vpncore.fvXv2ray.utils.PrefUtil ---------- */

#define PREFUTIL(name) Java_app_pridevex_vpncore_fvXv2ray_utils_PrefUtil_##name

JNIEXPORT jstring JNICALL PREFUTIL(EnEx)(JNIEnv *env, jclass cls, jstring text) {
    (void)cls;
    return unkeyed_encode(env, text, reverse_step, AS_BASE64);
}

JNIEXPORT jstring JNICALL PREFUTIL(DeEx)(JNIEnv *env, jclass cls, jstring text) {
    (void)cls;
    return unkeyed_decode(env, text, reverse_step, AS_BASE64);
}

JNIEXPORT jstring JNICALL PREFUTIL(enS)(JNIEnv *env, jclass cls, jstring text) {
    (void)cls;
    return unkeyed_encode(env, text, rotate_bytes, AS_HEX);
}

JNIEXPORT jstring JNICALL PREFUTIL(deS)(JNIEnv *env, jclass cls, jstring text) {
    (void)cls;
    return unkeyed_decode(env, text, rotate_bytes, AS_HEX);
}

JNIEXPORT jstring JNICALL PREFUTIL(eX)(JNIEnv *env, jclass cls, jstring text) {
    (void)cls;
    return unkeyed_encode(env, text, shift_bytes, AS_BASE64);
}

JNIEXPORT jstring JNICALL PREFUTIL(dX)(JNIEnv *env, jclass cls, jstring text) {
    (void)cls;
    return unkeyed_decode(env, text, shift_bytes, AS_BASE64);
}

JNIEXPORT jstring JNICALL PREFUTIL(xQ)(JNIEnv *env, jclass cls, jstring key, jstring text) {
    (void)cls;
    return keyed(env, key, text, 1);
}

JNIEXPORT jstring JNICALL PREFUTIL(xO)(JNIEnv *env, jclass cls, jstring key, jstring data) {
    (void)cls;
    return keyed(env, key, data, 0);
}

JNIEXPORT jstring JNICALL PREFUTIL(sN)(JNIEnv *env, jclass cls, jstring key, jstring data) {
    (void)cls;
    return keyed(env, key, data, 0);
}

JNIEXPORT jstring JNICALL PREFUTIL(sEn)(JNIEnv *env, jclass cls, jstring key, jstring data) {
    (void)cls;
    return keyed(env, key, data, 0);
}

JNIEXPORT jstring JNICALL PREFUTIL(Nx)(JNIEnv *env, jclass cls, jstring key, jstring data) {
    (void)cls;
    return keyed(env, key, data, 0);
}

JNIEXPORT jstring JNICALL PREFUTIL(PbX)(JNIEnv *env, jclass cls, jstring key, jstring data) {
    (void)cls;
    return keyed(env, key, data, 0);
}

JNIEXPORT jstring JNICALL PREFUTIL(Ap)(JNIEnv *env, jclass cls, jstring key, jstring data) {
    (void)cls;
    return keyed(env, key, data, 0);
}

/* The codec key (TextCodec.syncVersionKey stores it as the account name used by encryptSecret/decryptSecret). */
JNIEXPORT jstring JNICALL PREFUTIL(aX)(JNIEnv *env, jclass cls, jobject context) {
    (void)cls;
    (void)context;
    return from_env(env, "VPNCORE_KEY");
}

/* The numeric key (TextCodec.syncVersionName stores it as the gateway key that decryptString parses as an int). */
JNIEXPORT jstring JNICALL PREFUTIL(aBx)(JNIEnv *env, jclass cls, jobject context) {
    (void)cls;
    (void)context;
    return from_env(env, "VPNCORE_NUMERIC_KEY");
}

/* ---------- app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient ---------- */

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_fvXv2ray_activities_OpenVPNClient_aKiUrl(JNIEnv *env, jclass cls) {
    (void)cls;
    return url_from_env(env, "VPNCORE_AKI_URL");
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_fvXv2ray_activities_OpenVPNClient_aUrl(JNIEnv *env, jclass cls, jobject context) {
    (void)cls;
    (void)context;
    return url_from_env(env, "VPNCORE_URL");
}
