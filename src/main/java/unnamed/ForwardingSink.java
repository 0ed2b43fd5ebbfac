/*
 * Base for okio sinks that pass their calls on to another sink. close and timeout go straight to
 * the delegate, while a subclass must supply write and flush. toString gives the subclass's simple
 * name with the delegate in brackets.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import okio.Sink;
import okio.Timeout;
import java.io.IOException;

public abstract class ForwardingSink implements Sink, AutoCloseable {
    public final Sink delegate;

    public ForwardingSink(Sink sink) {
        // A null sink throws here, naming the parameter delegate, so later calls never meet a null
        // delegate.
        Intrinsics.checkNotNullParameter(sink, "delegate");
        this.delegate = sink;
    }

    public final Sink getDelegate() {
        return this.delegate;
    }

    @Override // java.lang.AutoCloseable
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override // okio.Sink
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override // java.lang.Object
    public String toString() {
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
