// Plain stand-in for kotlin.text.MatcherMatchResult (package-private in the stdlib): groupValues as the stdlib gives it.
package matching;

import java.util.regex.Matcher;

import text.GroupValues;

public final class CacheEntry {
    public final Matcher matcher;
    public final CharSequence input;

    public CacheEntry(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public final GroupValues groupValues() { return new GroupValues(matcher); }
}
