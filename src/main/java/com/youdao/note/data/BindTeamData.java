/*
 * Holds the ids of accounts bound together; isContainUser answers false for a null id without
 * searching the list.
 */
package com.youdao.note.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts bound together on this device.
 */
public class BindTeamData extends BaseData {
    private static final long serialVersionUID = 1L;

    public List<String> userIdList = new ArrayList<String>();

    public boolean isContainUser(String userId) {
        return userId != null && userIdList.contains(userId);
    }
}
