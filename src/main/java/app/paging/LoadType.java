package app.paging;

import enums.EnumLookup;
import enums.EnumLookups;

public enum LoadType {
    REFRESH,
    LOAD_MORE;

    private static final EnumLookup loadStrategy;

    static {
        // Built once when the class loads, from every constant in declaration order.
        loadStrategy = EnumLookups.of(LoadType.values());
    }
}
