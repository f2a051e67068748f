/*
 * Stand-in for the support library's Pair, which support-v4 r7 (the served version) lacks: two
 * values held together.
 */
package android.support.v4.util;

/**
 * Has no equals, hashCode or create(), unlike the support library's Pair.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
