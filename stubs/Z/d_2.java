// Stand-in name for kotlin.jvm.internal.Intrinsics as the shrunk build calls it; each member hands on to the real one.
package Z;

import kotlin.jvm.internal.Intrinsics;

public final class d_2 {
    private d_2() {}

    public static void e(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }

    public static void d(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void h(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
}
