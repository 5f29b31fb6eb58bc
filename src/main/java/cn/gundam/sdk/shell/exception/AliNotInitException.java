package cn.gundam.sdk.shell.exception;

/**
 * Thrown when a call comes before the SDK has initialised.
 */
public class AliNotInitException extends Exception {

    public AliNotInitException(String message) {
        super(message);
    }
}
