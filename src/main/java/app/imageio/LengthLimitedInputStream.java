/*
 * Wraps an input stream and forwards every read, skip, mark, reset and close call unchanged, while
 * available() reports the fixed limit given to the constructor instead of the wrapped stream's
 * count.
 */
package app.imageio;

import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends InputStream {

    public final InputStream stream;
    public final int limit;

    public LengthLimitedInputStream(InputStream stream, int limit) {
        this.stream = stream;
        this.limit = limit;
    }

    @Override public final int read() throws IOException { return stream.read(); }
    @Override public final int read(byte[] b) throws IOException { return stream.read(b); }
    @Override public final int read(byte[] b, int off, int len) throws IOException { return stream.read(b, off, len); }
    /**
     * Returns the same limit on every call; the value does not shrink as bytes are read.
     */
    @Override public final int available() { return limit; }
    @Override public final void close() throws IOException { stream.close(); }
    @Override public final void mark(int readlimit) { stream.mark(readlimit); }
    @Override public final boolean markSupported() { return stream.markSupported(); }
    @Override public final void reset() throws IOException { stream.reset(); }
    @Override public final long skip(long n) throws IOException { return stream.skip(n); }

}
