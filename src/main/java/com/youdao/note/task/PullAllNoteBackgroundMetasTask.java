/*
 * Requests the server's background list with timeStamp passed as the modifyTime query parameter.
 * It parses the JSON array reply into NoteBackground objects in the order the server sent them.
 */
package com.youdao.note.task;

import com.youdao.note.data.NoteBackground;
import com.youdao.note.task.network.base.GetHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 取服务器上修改时间晚于 timeStamp 的笔记背景列表.
 */
public class PullAllNoteBackgroundMetasTask extends GetHttpRequest<List<NoteBackground>> {

    public PullAllNoteBackgroundMetasTask(long timeStamp) {
        super(NetworkUtils.getYNoteAPI("personal/background", "list", null), "modifyTime", timeStamp);
    }

    @Override
    protected List<NoteBackground> handleResponse(String response) throws Exception {
        // A reply that is not a JSON array throws here and the request fails. An empty array gives
        // an empty list.
        JSONArray array = new JSONArray(response);
        List<NoteBackground> backgrounds = new ArrayList<NoteBackground>();
        for (int i = 0; i < array.length(); i++) {
            backgrounds.add(NoteBackground.fromJsonObject(array.getJSONObject(i)));
        }
        return backgrounds;
    }
}
