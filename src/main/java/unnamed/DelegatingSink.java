package unnamed;

public abstract class DelegatingSink implements DataSink, AutoCloseable {
    public final DataSink delegate;

    public DelegatingSink(DataSink dataSink) {
        Checks.checkParameterIsNotNull(dataSink, "delegate");
        this.delegate = dataSink;
    }

    @Override 
    public void close() {
        this.delegate.close();
    }

    @Override 
    public void flush() {
        this.delegate.flush();
    }

    @Override 
    public void write(DataBuffer source, long byteCount) {
        Checks.checkParameterIsNotNull(source, "source");
        this.delegate.write(source, byteCount);
    }

    @Override 
    public SinkTimeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
