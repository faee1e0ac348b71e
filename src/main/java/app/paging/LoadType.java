/*
 * Two-value enum whose static initializer also keeps its constants in a Kotlin EnumEntries list.
 */
package app.paging;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoadType {
    REFRESH,
    LOAD_MORE;

    private static final EnumEntries<LoadType> loadStrategy;

    static {
        loadStrategy = EnumEntriesKt.enumEntries(LoadType.values());
    }
}
