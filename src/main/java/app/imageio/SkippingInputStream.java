/*
 * Input stream filter whose skip keeps going until n bytes are passed or the stream ends.
 */
package app.imageio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long n) throws IOException {
        long totalSkipped = 0L;

        while (totalSkipped < n) {
            long skipped = this.in.skip(n - totalSkipped);
            // When the wrapped skip makes no progress, one read either consumes a byte or reports
            // end of stream, so the loop cannot spin without advancing.
            if (skipped == 0L) {
                if (this.read() < 0) {
                    break;
                }
                skipped = 1L;
            }
            totalSkipped += skipped;
        }

        return totalSkipped;
    }

}
