// Stand-in name for okhttp3.internal.Util as the shrunk build reads it.
package httpcore;

import okhttp3.internal.Util;

public final class HttpUtil {
    private HttpUtil() {}

    public static final byte[] EMPTY_BYTE_ARRAY = Util.EMPTY_BYTE_ARRAY;
}
