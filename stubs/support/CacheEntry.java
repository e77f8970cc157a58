// Plain stand-in for kotlin.text.MatcherMatchResult (package-private in kotlin.text): the match a Matcher just found.
package support;

import java.util.List;
import java.util.regex.Matcher;

import text.MatchGroupList;

public final class CacheEntry {
    private final Matcher matcher;

    public CacheEntry(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
    }

    public List<String> groupValues() {
        return new MatchGroupList(matcher);
    }
}
