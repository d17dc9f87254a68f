/*
 * Posts an empty form to the tag get endpoint and builds a list from the tags array of the reply
 * object; the reply's version field is not read.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.Tag;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the user's tag set: {"version": n, "tags": [tag, ...]}.
 */
public class GetTagTask extends FormPostHttpRequest<List<Tag>> {

    public GetTagTask() {
        super(NetworkUtils.getYNoteMAPI("tag", "get", null));
    }

    @Override
    protected List<Tag> handleResponse(String response) throws Exception {
        // A reply without a tags array gives an empty list instead of an error, but a reply that
        // is not a JSON object still throws.
        JSONArray array = new JSONObject(response).optJSONArray("tags");
        List<Tag> tags = new ArrayList<Tag>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                tags.add(Tag.fromJsonObject(array.getJSONObject(i)));
            }
        }
        return tags;
    }
}
