package com.youdao.note.task.network.ydoc;

import com.youdao.note.data.YdocSearchInfo;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Full text search of the user's documents under a folder (all when parentId is empty). Reply: an
 * array of hits.
 */
public class YDocSearchTask extends FormPostHttpRequest<List<YdocSearchInfo>> {

    public YDocSearchTask(String keyword, String parentId) {
        super(NetworkUtils.getYNoteAPI("personal/sync", "search", null),
                "keyword", keyword,
                "parentId", parentId);
    }

    @Override
    protected List<YdocSearchInfo> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<YdocSearchInfo> list = new ArrayList<YdocSearchInfo>();
        for (int i = 0; i < array.length(); i++) {
            list.add(YdocSearchInfo.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
