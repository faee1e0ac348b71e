/*
 * Four page load states: loading, empty, error and content.
 */
package ui.state;

public enum LoadState {

    LOADING,

    EMPTY,

    ERROR,

    CONTENT
}
