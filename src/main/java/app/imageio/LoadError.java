/*
 * Immutable pairing of an ErrorKind category with the Throwable that caused it.
 */
package app.imageio;

public final class LoadError {

    public static enum ErrorKind {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN;
    }

    public final ErrorKind kind;
    public final Throwable cause;

    public LoadError(ErrorKind kind, Throwable cause) {
        this.kind = kind;
        this.cause = cause;
    }

}
