/*
 * Pages through notifications meant for this user alone. It sends a cursor of time and id and a
 * page size to the listPersonal action, then converts each reply array element into a
 * GroupPersonalNotification in reply order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupPersonalNotification;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls up to limit notifications addressed to the user (invitations, join requests ...) after (lastTime, notificationId).
 */
public class ListGroupPersonalNotificationTask extends FormPostHttpRequest<List<GroupPersonalNotification>> {

    public ListGroupPersonalNotificationTask(long lastTime, String notificationId, int limit) {
        // Uses the same three cursor fields as the group-wide list but a different action. The
        // notificationId parameter goes out under the name lastId, next to lastTime and limit.
        super(NetworkUtils.getYNoteAPI("group/notification", "listPersonal", null), "lastTime", lastTime, "lastId", notificationId, "limit", limit);
    }

    @Override
    protected List<GroupPersonalNotification> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupPersonalNotification> list = new ArrayList<GroupPersonalNotification>();
        // Each element must be a JSON object; getJSONObject throws on any other kind, and the
        // whole page fails rather than being cut short.
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupPersonalNotification.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
