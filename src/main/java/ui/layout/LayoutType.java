/*
 * Three layout kinds: vertical, horizontal or grid.
 */
package ui.layout;

public enum LayoutType {
    VERTICAL,
    HORIZONTAL,
    GRID
}
