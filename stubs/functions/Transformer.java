// Stand-in name for kotlin.jvm.functions.Function1 as AssetUrlMapper calls it: apply is invoke.
package functions;

import kotlin.jvm.functions.Function1;

public interface Transformer extends Function1<Object, Object> {
    default Object apply(Object arg) { return invoke(arg); }
}
