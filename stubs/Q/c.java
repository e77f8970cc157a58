// Plain stand-in for kotlin.Triple<String, Long, Integer>, whose fields are private: a, b and c are first, second and third.
package Q;

public final class c {
    public final String a;
    public final Long b;
    public final Integer c;

    public c(String a, Long b, Integer c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
