// Stand-in name for kotlin.text.Charsets as the shrunk build reads it: a is UTF_8, b is ISO_8859_1.
package g0;

import java.nio.charset.Charset;

public final class a_2 {
    private a_2() {}

    public static final Charset a = kotlin.text.Charsets.UTF_8;
    public static final Charset b = kotlin.text.Charsets.ISO_8859_1;
}
