package ui.state;

/**
 * Handles a layout's change of state; DEFAULT is the handler that LayoutState gives a layout that sets none.
 */
public interface StateHandler {

    StateHandler DEFAULT = new StateHandler() {
    };
}
