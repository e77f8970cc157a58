// Stand-in name for kotlin.Lazy as made by kotlin.LazyKt.lazy (SynchronizedLazyImpl is package-private); a is getValue.
package Q;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class b_2<T> implements Lazy<T> {
    private final Lazy<T> lazy;

    @SuppressWarnings("unchecked")
    public b_2(Function0<?> initializer) { lazy = LazyKt.lazy((Function0<T>) initializer); }

    public T a() { return lazy.getValue(); }

    @Override
    public T getValue() { return lazy.getValue(); }

    @Override
    public boolean isInitialized() { return lazy.isInitialized(); }
}
