/*
 * Reports an operation's outcome: success, or failure with the exception.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess();

    void onError(Exception error);
}
