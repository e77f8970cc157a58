// Stand-in name for kotlin.text.StringsKt (its StringNumberConversions part) as the shrunk build calls it: S is toLongOrNull.
package g0;

import kotlin.text.StringsKt;

public final class m_2 {
    private m_2() {}

    public static Long S(String text) { return StringsKt.toLongOrNull(text); }
}
