package unnamed;

import java.io.EOFException;

public final class HeadersReader {
    public static final Companion Companion = new Companion();
    private static final int HEADER_LIMIT = 262144;
    public long limit = HEADER_LIMIT;

    public final V2 source;

    public HeadersReader(V2 source) {
        this.source = source;
    }

    public final Va readHeaders() throws EOFException {
        Va.a result = new Va.a();
        while (true) {
            String line = readHeaderLine();
            if (line.length() == 0) break;
            result.b(line);
        }
        return result.d();
    }

    public final String readHeaderLine() throws EOFException {
        String line = source.q(limit);
        limit -= line.length();
        return line;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
