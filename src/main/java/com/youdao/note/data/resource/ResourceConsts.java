package com.youdao.note.data.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Resource type numbers.
 */
public class ResourceConsts {
    /**
     * Server resource type (rt) to local type: 1 image -> 0, 2 attachment -> 1, 3 todo -> 6,
     * 4 audio -> 2, 5 handwrite -> 3, 6 doodle -> 7, 8 -> 8, 11 shorthand -> 11; the reverse of
     * what UpdateResourceMetaTask sends.
     */
    public static final Map<Integer, Integer> sTypeConverterMap = new HashMap<Integer, Integer>();

    static {
        sTypeConverterMap.put(1, 0);
        sTypeConverterMap.put(2, 1);
        sTypeConverterMap.put(3, 6);
        sTypeConverterMap.put(4, 2);
        sTypeConverterMap.put(5, 3);
        sTypeConverterMap.put(6, 7);
        sTypeConverterMap.put(8, 8);
        sTypeConverterMap.put(11, 11);
    }
}
