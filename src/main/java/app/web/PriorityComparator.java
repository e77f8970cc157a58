package app.web;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Ascending by c. A null c throws unless both are null.
        Integer c = ((Q.c) obj).c;
        Integer c2 = ((Q.c) obj2).c;
        if (c == c2) {
            return 0;
        }
        return c.compareTo(c2);
    }
}
