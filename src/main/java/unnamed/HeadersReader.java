/*
 * Reads HTTP header lines from a buffered source until a blank line and collects them into an
 * okhttp Headers object. Every line's length is charged against one byte budget that all reads on
 * the instance share.
 */
package unnamed;

import okhttp3.Headers;
import okio.BufferedSource;
import java.io.IOException;

public final class HeadersReader {
    public static final Companion Companion = new Companion();
    private static final int HEADER_LIMIT = 262144;
    /**
     * Shrinks by each line's length across every readHeaderLine call, so it bounds the total
     * header size rather than each line. readUtf8LineStrict throws if no line end appears within
     * the remaining budget.
     */
    public long limit = HEADER_LIMIT;

    public final BufferedSource source;

    public HeadersReader(BufferedSource source) {
        this.source = source;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder result = new Headers.Builder();
        while (true) {
            String line = readHeaderLine();
            // An empty line ends the header block; it is consumed but not added.
            if (line.length() == 0) break;
            result.addLenient$okhttp(line);
        }
        return result.build();
    }

    public final String readHeaderLine() throws IOException {
        String line = source.readUtf8LineStrict(limit);
        limit -= line.length();
        return line;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
