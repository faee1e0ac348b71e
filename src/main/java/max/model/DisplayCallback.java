package max.model;

/**
 * Outcome of a display request: loaded, error with message, or failed.
 */
public interface DisplayCallback {
    void onLoaded();

    void onError(String errorMessage);

    void onFailed();
}
