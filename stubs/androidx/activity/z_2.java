// Stand-in name for kotlin.jvm.functions.Function0 as the shrunk build types it.
package androidx.activity;

import kotlin.jvm.functions.Function0;

public interface z_2 extends Function0<Object> {
}
