/*
 * A contract to read and save one kept value of type T.
 */
package games.my.mrgs.billing.internal;

public interface Storage<T> {
    T read();

    void save(T data);
}
