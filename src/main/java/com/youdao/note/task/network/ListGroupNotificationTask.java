/*
 * Pages through group notifications. The caller passes a cursor of time and id plus a page size,
 * and each element of the reply array becomes a GroupNotification in the order the server sent it.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupNotification;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls up to limit group notifications after (lastTime, notificationId), oldest first.
 */
public class ListGroupNotificationTask extends FormPostHttpRequest<List<GroupNotification>> {

    public ListGroupNotificationTask(long lastTime, String notificationId, int limit) {
        // The time and id are sent together as lastTime and lastId and form one cursor, and limit
        // caps the page size. The notificationId parameter is renamed lastId on the wire.
        super(NetworkUtils.getYNoteAPI("group/notification", "list", null), "lastTime", lastTime, "lastId", notificationId, "limit", limit);
    }

    @Override
    protected List<GroupNotification> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupNotification> list = new ArrayList<GroupNotification>();
        // An empty reply array gives an empty list, which tells the caller no newer notifications
        // exist past the cursor.
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupNotification.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
