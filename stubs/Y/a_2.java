// Stand-in name for kotlin.jvm.functions.Function0 as the shrunk build implements it: a is invoke.
package Y;

public interface a_2 extends androidx.activity.z_2 {
    Object a();

    @Override
    default Object invoke() { return a(); }
}
