package c.e.j;

/** Stand-in for a Play services internal (not served here): a pair. */
public class e_2<F, S> {
    public final F first;
    public final S second;

    public e_2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> e_2<F, S> a(F first, S second) {
        return new e_2<>(first, second);
    }
}
