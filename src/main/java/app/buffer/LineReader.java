package app.buffer;

import java.io.EOFException;

import okio.Buffer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class LineReader {
    public static final byte[] HEX_BYTES;

    static {
        // Lowercase hex digits as bytes, so index n holds the digit for value n; for example,
        // index 11 is 'b'.
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        HEX_BYTES = bytes;
    }

    /**
     * Reads [newlineIndex] bytes as a line and skips the terminator after it.
     *
     * Returns the line string without the terminating newline character(s); a \r before the terminator is dropped too.
     */
    public static final String readLine(Buffer buffer, long newlineIndex) throws EOFException {
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        // With newlineIndex 0 the line is empty and no earlier byte is examined. Byte 13 is '\r',
        // which is left out of the string and skipped with the terminator.
        if (newlineIndex <= 0 || buffer.getByte(newlineIndex - 1) != 13) {
            String line = buffer.readString(newlineIndex, Charsets.UTF_8);
            buffer.skip(1L);
            return line;
        }
        String line2 = buffer.readString(newlineIndex - 1, Charsets.UTF_8);
        buffer.skip(2L);
        return line2;
    }
}
