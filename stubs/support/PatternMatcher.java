// Stand-in name for kotlin.text.Regex (a final class) as AssetUrlMapper calls it: matches hands on to Regex.matches.
package support;

import kotlin.text.Regex;

public final class PatternMatcher {
    public final Regex regex;

    public PatternMatcher(String pattern) {
        this.regex = new Regex(pattern);
    }

    public final boolean matches(CharSequence input) { return regex.matches(input); }
}
