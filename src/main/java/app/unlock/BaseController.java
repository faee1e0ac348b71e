/*
 * Abstract BaseViewModel subclass whose constructor always passes null to the superclass
 * constructor.
 */
package app.unlock;

import drama.video.BaseViewModel;

public abstract class BaseController extends BaseViewModel {
    protected BaseController() {
        super(null);
    }
}
