/*
 * Listener for one ad's lifecycle: load, show, click, reward, error and close.
 */
package max.model;

public interface AdCallback {
    void onAdClicked();

    void onAdError(String errorMessage);

    void onAdShown();

    void onAdRewarded();

    void onClosed();

    void onAdLoaded();
}
