/*
 * Holds two values in final public fields.
 */
package games.my.mrgs.utils;

public final class MRGSPair<F, S> {
    public final F first;
    public final S second;

    public MRGSPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
