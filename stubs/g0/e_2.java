// Plain stand-in for kotlin.text.ScreenFloatValueRegEx (absent from the current stdlib): a.a(s) tells whether s is a
// number that Double.parseDouble takes, handed on to StringsKt.toDoubleOrNull, which screens the text the same way.
package g0;

import kotlin.text.StringsKt;

public final class e_2 {
    public static final e_2 a = new e_2();

    private e_2() {}

    public final boolean a(String text) { return StringsKt.toDoubleOrNull(text) != null; }
}
