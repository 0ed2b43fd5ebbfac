/*
 * Base sink that forwards writing, flushing, closing and timeout to another okio Sink. Subclasses
 * override write or close to observe or change the data before it reaches the delegate.
 */
package unnamed;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public abstract class DelegatingSink implements Sink, AutoCloseable {
    public final Sink delegate;

    public DelegatingSink(Sink dataSink) {
        Intrinsics.checkParameterIsNotNull(dataSink, "delegate");
        this.delegate = dataSink;
    }

    @Override 
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override 
    public void flush() throws IOException {
        this.delegate.flush();
    }

    @Override 
    public void write(Buffer source, long byteCount) throws IOException {
        Intrinsics.checkParameterIsNotNull(source, "source");
        this.delegate.write(source, byteCount);
    }

    @Override 
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        // For example, a subclass named CountingSink wrapping sink S prints as "CountingSink(S)".
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
