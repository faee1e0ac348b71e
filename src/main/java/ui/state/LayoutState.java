/*
 * Global layout settings kept in static fields, read either statically or through the INSTANCE
 * singleton. Row, column and span counts start at -1 and have setters. The timeout defaults to 500
 * and the default handler to StateHandler.DEFAULT. The four builder functions and spanSizes
 * default to null.
 */
package ui.state;

import kotlin.jvm.functions.Function2;

public final class LayoutState {

    private static int rowCount = -1;
    private static int columnCount = -1;
    private static int spanCount = -1;
    private static StateHandler defaultHandler = StateHandler.DEFAULT;
    private static long timeout = 500;

    private static Function2 contentBuilder;
    private static Function2 loadingBuilder;
    private static Function2 emptyBuilder;
    private static Function2 errorBuilder;
    private static int[] spanSizes;

    /**
     * INSTANCE is created after the static fields above; its instance getters read the same shared
     * static state as the static getters.
     */
    public static final LayoutState INSTANCE = new LayoutState();

    private LayoutState() {

    }

    public static final long getTimeout() {
        return timeout;
    }

    public final Function2 getContentBuilder() {
        return contentBuilder;
    }

    public final Function2 getLoadingBuilder() {
        return loadingBuilder;
    }

    public final Function2 getEmptyBuilder() {
        return emptyBuilder;
    }

    public final Function2 getErrorBuilder() {
        return errorBuilder;
    }

    public static final int getRowCount() {
        return rowCount;
    }

    public static final int getColumnCount() {
        return columnCount;
    }

    /**
     * No range check is made, so values such as 0 or negative numbers are stored as given.
     */
    public static final void setRowCount(int row) {
        rowCount = row;
    }

    public static final void setColumnCount(int column) {
        columnCount = column;
    }

    public static final void setSpanCount(int spanCount) {
        LayoutState.spanCount = spanCount;
    }

    public static final int getSpanCount() {
        return spanCount;
    }

    public final int[] getSpanSizes() {
        return spanSizes;
    }

    public static final StateHandler getDefaultHandler() {
        return defaultHandler;
    }
}
