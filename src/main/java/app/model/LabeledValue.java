/*
 * Abstract base holding a single string set once at construction.
 */
package app.model;

public abstract class LabeledValue {

    public final String value;

    public LabeledValue(final String value) {
        this.value = value;
    }
}
