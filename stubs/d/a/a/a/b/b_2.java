package d.a.a.a.b;

/** Stand-in for a Play services internal (not served here): wraps one object. */
public final class b_2 implements a {
    private final Object wrapped;

    private b_2(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static a v3(Object object) {
        return new b_2(object);
    }
}
