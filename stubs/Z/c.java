// Stand-in name for kotlin.jvm.internal.FunctionReferenceImpl as the shrunk build extends it: the constructor hands
// on with no flags, and b is the bound receiver.
package Z;

import kotlin.jvm.internal.FunctionReferenceImpl;

public abstract class c extends FunctionReferenceImpl {
    public final Object b;

    public c(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
        b = receiver;
    }
}
