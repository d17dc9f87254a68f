/*
 * Loads a region tree from a JSON asset. The whole file is read into memory, decoded as UTF-8,
 * parsed as an array and converted recursively into LocationData nodes under an unnamed root. Read
 * and JSON errors are thrown to the caller, not caught.
 */
package com.youdao.note.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.LocationData;

/**
 * 读出 assets/location.json 中的地区树：[{"name":..., "children":[...]}]
 */
public class LocationReader {

    private static final String LOCATION_FILE = "location.json";

    public static LocationData loadFile() throws IOException, JSONException {
        InputStream in = YNoteApplication.getInstance().getAssets().open(LOCATION_FILE);
        try {
            // The asset is copied in 4096-byte chunks, so the file may be any size. Decoding only
            // after the last chunk keeps a multibyte character from being split between reads.
            byte[] buffer = new byte[4096];
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            LocationData root = new LocationData();
            root.name = "";
            root.children = parse(new JSONArray(out.toString("UTF-8")));
            return root;
        } finally {
            // Closes the asset stream whether reading or parsing fails.
            in.close();
        }
    }

    private static ArrayList<LocationData> parse(JSONArray array) throws JSONException {
        ArrayList<LocationData> list = new ArrayList<LocationData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            LocationData data = new LocationData();
            // Every node needs a "name" string, or getString throws. "children" is optional, and a
            // missing one gives an empty list, so leaves never have null children; the recursion
            // depth follows the nesting in the file.
            data.name = obj.getString("name");
            JSONArray children = obj.optJSONArray("children");
            data.children = children == null ? new ArrayList<LocationData>() : parse(children);
            list.add(data);
        }
        return list;
    }
}
