package max.model;

/**
 * Lifecycle events of a shown ad, from show through dismissal.
 */
public interface AdCallback {
    void onClicked();

    void onFailedToShow(String errorMessage);

    void onShown();

    void onRewarded();

    void onClosed();

    void onDismissed();
}
