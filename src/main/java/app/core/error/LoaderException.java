/*
 * An unchecked exception for a class that cannot be loaded, so callers need not declare it.
 */
package app.core.error;

/**
 * Thrown when a configured class cannot be loaded as the type asked for.
 */
public class LoaderException extends RuntimeException {

    public LoaderException(String message) {
        super(message);
    }

    public LoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
