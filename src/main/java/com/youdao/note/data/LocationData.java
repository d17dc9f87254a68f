package com.youdao.note.data;

import java.util.List;

/**
 * A place of the location tree (country, province, city) with the places under it.
 */
public class LocationData extends BaseData {
    private static final long serialVersionUID = 1L;

    public String name;

    public List<LocationData> children;
}
