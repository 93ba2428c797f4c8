/*
 * Unchecked XML error, raised either for an empty required node or wrapping another exception as
 * its cause.
 */
package app.payment;

public final class XmlNodeException extends RuntimeException {

    private static final long serialVersionUID = 20110121L;

    public XmlNodeException() {
        super("Empty non-optional XML node.");
    }

    public XmlNodeException(final String message, final Exception exception) {
        super(message, exception);
    }
}
