/*
 * Decides whether two resource paths point to the same file. Paths that are equal count as the
 * same. So do paths whose last segments, after the final slash and trimmed, are equal.
 */
package app.web;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class CdnPathPolicy {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // The built list is not kept
        CollectionsKt.listOf(new String[]{"/cdn/a/online/interface/", "/cdn/a/online/item/", "/cdn/a/assets/textures/ui/", "/cdn/a/assets/textures/items/"});
    }

    public static boolean isSameResource(String old, String stamp) {
        // Both arguments must be non-null, since length is read at once; an empty path never
        // matches anything, even another empty one.
        if (old.length() == 0 || stamp.length() == 0) {
            return false;
        }

        if (old.equals(stamp)) {
            return true;
        }

        // When there is no slash, the whole string is used, so "icon.png" and "/cdn/x/icon.png"
        // both yield "icon.png" and match.
        String a = StringsKt.trim(StringsKt.substringAfterLast(old, '/', old)).toString();

        String b = StringsKt.trim(StringsKt.substringAfterLast(stamp, '/', stamp)).toString();

        // A trailing slash leaves an empty segment, so "/a/" and "/b/" do not match; a bare "?"
        // segment is also refused.
        if (a.length() > 0 && !a.equals("?") && a.equals(b)) {
            return true;
        }

        return false;
    }
}
