package d.a.a.a.b;

/** Stand-in for a Play services internal (not served here): an object wrapper. */
public interface a {
}
