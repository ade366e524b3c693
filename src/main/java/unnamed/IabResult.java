package unnamed;

/**
 * The outcome of a billing helper call: a response code (0 is success, 7 item already owned) and
 * its message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only 0 counts; 7, item already owned, is a failure here.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For message OK and response 0 this gives "IabResult: OK (0)".
        return "IabResult: " + message + " (" + response + ")";
    }
}
