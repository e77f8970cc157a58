// Plain stand-in for the groupValues list of kotlin.text.MatcherMatchResult (that class and its list are not public
// in kotlin.text): entry i is group i of the match, "" for a group that took no part in it.
package text;

import java.util.AbstractList;
import java.util.regex.MatchResult;

public final class MatchGroupList extends AbstractList<String> {
    private final MatchResult match;

    public MatchGroupList(MatchResult match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        String group = match.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return match.groupCount() + 1;
    }
}
