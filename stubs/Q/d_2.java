// Stand-in name for kotlin.Unit as the shrunk build reads it: c is Unit.INSTANCE.
package Q;

public final class d_2 {
    private d_2() {}

    public static final kotlin.Unit c = kotlin.Unit.INSTANCE;
}
