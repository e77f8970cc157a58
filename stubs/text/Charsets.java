// Stand-in name for kotlin.text.Charsets as the shrunk build reads it.
package text;

import java.nio.charset.Charset;

public final class Charsets {
    private Charsets() {}

    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;
}
