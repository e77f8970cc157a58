// Stand-in name for kotlin.jvm.functions.Function1<Long, Unit> as AssetStore calls it: add is invoke.
package app.web;

public interface ProgressCallback extends Y.l_2 {
    default void add(long value) { invoke(value); }
}
