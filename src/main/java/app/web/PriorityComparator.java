package app.web;

import java.util.Comparator;
import kotlin.Triple;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Ascending by the third value. A null one throws unless both are null.
        Integer c = ((Triple<String, Long, Integer>) obj).getThird();
        Integer c2 = ((Triple<String, Long, Integer>) obj2).getThird();
        if (c == c2) {
            return 0;
        }
        return c.compareTo(c2);
    }
}
