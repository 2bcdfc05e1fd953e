/*
 * Builds an HTTP request on g7_2 with fixed headers, an optional body and a logger. Headers and
 * body are stored as given, without copying, and are then handed back through the overridden
 * accessors. String messages are passed to the logger before the base class handles them.
 */
package app.common.android;

import com.google.android.gms.internal.ads.e6_2;
import com.google.android.gms.internal.ads.f6_2;
import com.google.android.gms.internal.ads.g7_2;
import com.google.android.gms.internal.ads.i5_2;
import com.google.android.gms.internal.ads.wp0;

import java.util.Collections;
import java.util.Map;

public final class CustomRequest extends g7_2 {
    public final Map headers;
    public final byte[] body;
    public final wp0 logger;

    public CustomRequest(RequestFactory requestFactory, int i, String url, f6_2 listener, e6_2 errorListener, byte[] body, Map map, wp0 logger) {
        super(i, url, listener, errorListener);
        this.body = body;
        this.headers = map;
        this.logger = logger;
    }

    @Override
    public final Map<String, String> zzl() throws i5_2 {
        Map map = this.headers;
        return map == null ? Collections.emptyMap() : map;
    }

    @Override
    public final byte[] zzx() throws i5_2 {
        byte[] bArr = this.body;
        return bArr == null ? null : bArr;
    }

    @Override
    public final void c(String str) {
        this.logger.zzg(str);
        super.c(str);
    }
}
