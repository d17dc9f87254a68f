/*
 * Holds one hit from the server search, read from its JSON by fromJsonObject.
 */
package com.youdao.note.data;

import org.json.JSONObject;

/**
 * An entry found by the server search: {entryId, parentId, name, dir}.
 */
public class YdocSearchInfo {
    public String entryId;

    public String parentId;

    public String name;

    public boolean isDir;

    public static YdocSearchInfo fromJsonObject(JSONObject json) {
        YdocSearchInfo info = new YdocSearchInfo();
        // A missing entryId becomes null, while parentId and name fall back to empty strings and
        // dir falls back to false.
        info.entryId = json.optString("entryId", null);
        info.parentId = json.optString("parentId", "");
        info.name = json.optString("name", "");
        info.isDir = json.optBoolean("dir", false);
        return info;
    }
}
