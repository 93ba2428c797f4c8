/*
 * Creates an IntPair, passing the given value as both constructor arguments.
 */
package app.factory;

public abstract class IntPairFactory {

    public static IntPair createPair(final int value) {
        return new IntPair(value, value);
    }
}
