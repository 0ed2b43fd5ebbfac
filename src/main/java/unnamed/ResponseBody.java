/*
 * Abstract HTTP response body read from an okio BufferedSource, with subclasses supplying its
 * length, media type and source. The companion builds anonymous bodies from a source or from a
 * byte array written into an okio Buffer. charset() takes the media type's charset or falls back
 * to UTF-8, and readString decodes the whole source, preferring a charset named by a byte-order
 * mark, then closes the source.
 */
package unnamed;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;
import java.io.IOException;
import java.io.Closeable;
import java.nio.charset.Charset;

public abstract class ResponseBody implements Closeable, AutoCloseable {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Kotlin default-argument bridge: when bit 0 of mask is set, mediaType was omitted and
         * null is passed, e.g. mask 1 gives null and mask 0 keeps the argument.
         */
        public static ResponseBody fromBytes$default(Companion companion, byte[] value, MediaType mediaType, int mask, Object unused) {
            return companion.fromBytes(value, (mask & 1) != 0 ? null : mediaType);
        }

        public final ResponseBody fromSource(BufferedSource source, MediaType mediaType, long contentLength) {
            Intrinsics.checkNotNullParameter(source, "<this>");
            // The anonymous body returns the given source itself, so reading from the body
            // consumes that source.
            return new ResponseBody() {
                @Override
                public long contentLength() {
                    return contentLength;
                }

                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public BufferedSource source() {
                    return source;
                }
            };
        }

        public final ResponseBody fromBytes(byte[] value, MediaType mediaType) {
            Intrinsics.checkNotNullParameter(value, "<this>");
            // The length is the array size, e.g. a 5-byte array reports contentLength 5.
            return fromSource(new Buffer().write(value), mediaType, value.length);
        }

        public Companion() {
        }
    }

    public ResponseBody() {
    }

    public final Charset charset() {
        MediaType contentType = contentType();
        if (contentType != null) {
            // Passing UTF-8 as the default means a media type without a charset parameter also
            // yields UTF-8.
            Charset charset = contentType.charset(Charsets.UTF_8);
            if (charset != null) {
                return charset;
            }
        }
        return Charsets.UTF_8;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() {
        // closeQuietly swallows exceptions raised while closing.
        Util.closeQuietly(source());
    }

    public abstract long contentLength();

    public abstract MediaType contentType();

    public abstract BufferedSource source();

    public final String readString() throws IOException {
        BufferedSource source = source();
        String p;
        try {
            // readBomAsCharset consumes a leading byte-order mark and returns its charset,
            // otherwise charset() is used.
            p = source.readString(Util.readBomAsCharset(source, charset()));
        } catch (Throwable th) {
            try {
                // Rethrowing inside try/finally closes the source with the original error as
                // cause, so a failure while closing does not hide it.
                throw th;
            } finally {
                CloseableKt.closeFinally(source, th);
            }
        }
        // The success path closes with no cause.
        CloseableKt.closeFinally(source, null);
        return p;
    }
}
