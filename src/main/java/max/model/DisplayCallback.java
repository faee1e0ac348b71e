package max.model;

/**
 * Outcome of a display request: shown, clicked, or failed with a message.
 */
public interface DisplayCallback {
    void onShown();

    void onClick();

    void onShowFailed(String errorMessage);
}
