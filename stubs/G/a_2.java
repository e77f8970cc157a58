// Plain stand-in for kotlin.text.MatcherMatchResult (package-private in the stdlib): a is groupValues.
package G;

import java.util.regex.Matcher;

public final class a_2 {
    public final Matcher matcher;
    public final CharSequence input;

    public a_2(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public final g0.d_2 a() { return new g0.d_2(matcher); }
}
