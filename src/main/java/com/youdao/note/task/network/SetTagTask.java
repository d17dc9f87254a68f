/*
 * Serialises a list of tags into one JSON array string, posts it as the "tags" form field, and
 * returns the integer "version" from the reply.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.Tag;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Pushes the local tag set and returns the server's new tag version.
 */
public class SetTagTask extends FormPostHttpRequest<Integer> {

    public SetTagTask(List<Tag> tags) {
        // toJson runs before the request exists, so a null list throws from the constructor.
        super(NetworkUtils.getYNoteMAPI("tag", "set", null), "tags", toJson(tags));
    }

    /**
     * An empty list gives "[]"; each tag becomes one array element in list order.
     */
    private static String toJson(List<Tag> tags) {
        JSONArray array = new JSONArray();
        for (Tag tag : tags) {
            array.put(tag.toJsonObject());
        }
        return array.toString();
    }

    @Override
    protected Integer handleResponse(String response) throws Exception {
        // A reply without an integer "version" throws JSONException, which makes the task fail.
        return new JSONObject(response).getInt("version");
    }
}
