/*
 * Pages through task notifications by sending a time and a page size as form pairs. Each element
 * of the JSON array reply becomes a GroupTaskNotification, in reply order.
 */
package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.GroupTaskNotification;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the user's task notifications newer than lastTime, at most limit of them
 * ("group/notification?method=listTask"); the server answers a JSON array.
 */
public class ListRecentGroupTaskNotificationTask extends FormPostHttpRequest<List<GroupTaskNotification>> {

    /**
     * Both values go as name/value pairs after the url. For example, lastTime=0 and limit=20 asks
     * for up to 20 notifications newer than time 0.
     */
    public ListRecentGroupTaskNotificationTask(long lastTime, int limit) {
        super(NetworkUtils.getYNoteAPI("group/notification", "listTask", null),
                "lastTime", lastTime,
                "limit", limit);
    }

    @Override
    protected List<GroupTaskNotification> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupTaskNotification> list = new ArrayList<GroupTaskNotification>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupTaskNotification.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
