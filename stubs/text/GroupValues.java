// Plain stand-in for the groupValues list of kotlin.text.MatcherMatchResult (package-private in the stdlib): entry i is
// group i of the match, or "" for a group that took no part in it.
package text;

import java.util.AbstractList;
import java.util.regex.MatchResult;

public class GroupValues extends AbstractList<String> {
    public final MatchResult match;

    public GroupValues(MatchResult match) {
        this.match = match;
    }

    @Override
    public int size() { return match.groupCount() + 1; }

    @Override
    public String get(int index) {
        String group = match.group(index);
        return group != null ? group : "";
    }
}
