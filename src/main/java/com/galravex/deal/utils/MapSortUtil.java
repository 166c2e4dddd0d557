package com.galravex.deal.utils;

import java.util.Map;
import java.util.TreeMap;

public final class MapSortUtil {
    private MapSortUtil() {
    }

    /**
     * A copy of the map ordered by key.
     */
    public static Map<String, Object> sortMapNew(Map<String, Object> map) {
        return new TreeMap<>(map);
    }
}
