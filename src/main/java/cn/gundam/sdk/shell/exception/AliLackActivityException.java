package cn.gundam.sdk.shell.exception;

/**
 * Thrown when a call is given no Activity.
 */
public class AliLackActivityException extends Exception {

    public AliLackActivityException(String message) {
        super(message);
    }
}
