// Stand-in name for kotlin.io.CloseableKt as the shrunk build calls it.
package io;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class IoUtils {
    private IoUtils() {}

    public static void closeFinally(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
}
