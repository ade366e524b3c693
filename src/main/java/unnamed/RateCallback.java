package unnamed;

/**
 * What the rate and feedback dialogs tell their host.
 */
public interface RateCallback {
    void logEvent(String category, String action, String label);

    /**
     * dialogType tells which dialog was cancelled or dismissed.
     */
    void onCancel(int dialogType);

    void onDismiss(int dialogType);

    void onReview();

    void onFeedback();

    void onError(Exception e);
}
