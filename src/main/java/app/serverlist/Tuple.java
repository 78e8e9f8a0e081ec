/*
 * Immutable pair of two values of any types, with a toString that prints both.
 */
package app.serverlist;

public class Tuple<A, B> {
    public final A first;
    public final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "Tuple{" +
            "first=" + first +
            ", second=" + second +
            '}';
    }
}
