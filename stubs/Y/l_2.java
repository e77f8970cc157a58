// Stand-in name for kotlin.jvm.functions.Function1 as the shrunk build implements it: c is invoke. Raw, as the
// shrunk classes that extend kotlin.jvm.internal.FunctionReferenceImpl (a raw kotlin.Function) need it.
package Y;

import kotlin.jvm.functions.Function1;

@SuppressWarnings("rawtypes")
public interface l_2 extends Function1 {
    Object c(Object arg);

    @Override
    default Object invoke(Object arg) { return c(arg); }
}
