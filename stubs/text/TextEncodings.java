// Stand-in name for kotlin.text.Charsets as AssetUrlMapper reads it.
package text;

import java.nio.charset.Charset;

public final class TextEncodings {
    private TextEncodings() {}

    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;
}
