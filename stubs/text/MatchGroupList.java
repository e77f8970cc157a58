// Plain stand-in for the groupValues list of kotlin.text.MatcherMatchResult (that class and its list are not public
// in kotlin.text): the same list as text.GroupValues.
package text;

import java.util.regex.MatchResult;

public final class MatchGroupList extends GroupValues {
    public MatchGroupList(MatchResult match) {
        super(match);
    }
}
