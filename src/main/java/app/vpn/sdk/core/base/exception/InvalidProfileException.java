/*
 * A checked exception, so callers that apply a protocol profile must catch it or declare it.
 */
package app.vpn.sdk.core.base.exception;

/**
 * A protocol profile lacks keys or holds values of the wrong type.
 */
public class InvalidProfileException extends Exception {

    public InvalidProfileException(String message) {
        super(message);
    }

    public InvalidProfileException(Throwable cause) {
        super(cause);
    }
}
