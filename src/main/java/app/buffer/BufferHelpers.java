/*
 * Buffer helpers: a table of lowercase hex digits, a parser that turns one hex character into its
 * value, and a binary search over an ascending int array.
 */
package app.buffer;

import u0.t_2;
import kotlin.jvm.internal.Intrinsics;

public abstract class BufferHelpers {
    public static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Accepts 0-9, a-f and A-F. The upper bounds ':', 'g' and 'G' are the characters just past
     * '9', 'f' and 'F', so 'c' gives 12 and any other character throws.
     */
    public static final int hexDigitValue(char charAt) {
        if ('0' <= charAt && charAt < ':') {
            return charAt - '0';
        }
        if ('a' <= charAt && charAt < 'g') {
            return (charAt - 'a') + 10;
        }
        if ('A' <= charAt && charAt < 'G') {
            return (charAt - 'A') + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + charAt);
    }

    /**
     * Searches directory for pos + 1 over the first e.length entries, which must be ascending. An
     * exact match returns its own index.
     */
    public static final int segmentIndexOf(t_2 segmented, int pos) {
        Intrinsics.checkNotNullParameter(segmented, "<this>");
        int target = pos + 1;
        int length = segmented.e.length;
        int[] directory = segmented.f;
        Intrinsics.checkNotNullParameter(directory, "<this>");
        int high = length - 1;
        int low = 0;
        // Binary search; a miss yields the index of the segment that holds the position.
        while (true) {
            int mid;
            if (low <= high) {
                mid = (low + high) >>> 1;
                int value = directory[mid];
                if (value < target) {
                    low = mid + 1;
                    continue;
                }
                if (value > target) {
                    high = mid - 1;
                    continue;
                }
            } else {
                mid = -(low + 1);
            }
            // On a miss, mid holds -(low + 1), and ~mid turns it back into low. Example: directory
            // {3, 7, 10} and pos 4 give target 5; the search ends with low = 1, so it returns 1.
            // An empty range returns 0.
            return mid < 0 ? ~mid : mid;
        }
    }
}
