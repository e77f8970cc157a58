// Plain stand-in for the groupValues list of kotlin.text.MatcherMatchResult (package-private in the stdlib).
package g0;

import java.util.regex.MatchResult;

public final class d_2 extends text.GroupValues {
    public d_2(MatchResult match) {
        super(match);
    }
}
