/*
 * Parses the account's device list from a server reply into DeviceState entries, one per JSON
 * object in the devices array, kept in array order.
 */
package com.youdao.note.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices signed in to the account: {devices: [{deviceId, name, lastLoginTime, current}]}.
 */
public class ListDeviceStateData extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Serializable because the list of these entries is a field of this serializable data object.
     */
    public static class DeviceState implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        public String deviceId;
        public String name;
        public long lastLoginTime;
        public boolean current;
    }

    public List<DeviceState> devices = new ArrayList<DeviceState>();

    public static ListDeviceStateData fromJsonObject(JSONObject json) {
        ListDeviceStateData data = new ListDeviceStateData();
        JSONArray array = json.optJSONArray("devices");
        // A missing or non-array devices value leaves the list empty rather than null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list may be shorter than
                // the array.
                if (item == null) {
                    continue;
                }
                DeviceState state = new DeviceState();
                state.deviceId = item.optString("deviceId", null);
                state.name = item.optString("name", null);
                state.lastLoginTime = item.optLong("lastLoginTime", 0);
                state.current = item.optBoolean("current", false);
                data.devices.add(state);
            }
        }
        return data;
    }
}
