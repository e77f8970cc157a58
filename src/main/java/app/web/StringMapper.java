package app.web;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Small lambdas named by {@link #kind}: 3 and 5 trim a line of the asset lists, 4 and 6 keep the
 * non-empty ones, 7, 8 and 10 give a byte as two lower-case hex digits, and 9 is the game
 * WebView's insets listener, which consumes the insets.
 */
@SuppressWarnings("rawtypes")
public final class StringMapper implements Function1, OnApplyWindowInsetsListener {
    public final int kind;

    public StringMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 3:
            case 5:
                return StringsKt.trim((CharSequence) arg).toString();
            case 4:
            case 6:
                return ((String) arg).length() > 0;
            default:
                return String.format(Locale.ROOT, "%02x", ((Byte) arg) & 0xff);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return WindowInsetsCompat.CONSUMED;
    }
}
