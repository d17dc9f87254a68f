package com.youdao.note.data.group;

import android.text.TextUtils;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * A member of a group together with the user behind it, as member lists show them. The server
 * gives both in one object: the member's keys with groupId, userId, name, photo ...
 */
public class GroupMemberViewData extends BaseData {
    private static final long serialVersionUID = 1L;

    public GroupMember member;

    public GroupUserMeta user;

    public GroupMemberViewData(GroupMember member, GroupUserMeta user) {
        this.member = member;
        this.user = user;
    }

    /**
     * The alias the current user gave, else the user's name, else the id.
     */
    public static String getName(GroupMemberViewData data) {
        if (data.user == null) {
            return data.member.getUserID();
        }
        String name = data.user.getShownName();
        return TextUtils.isEmpty(name) ? data.user.getUserID() : name;
    }

    public static GroupMemberViewData fromJsonObject(JSONObject json) throws JSONException {
        GroupMember member = GroupMember.fromJsonObject(json);
        member.setGroupID(json.optLong("groupId", 0));
        return new GroupMemberViewData(member, GroupUserMeta.fromJsonObject(json));
    }

    /**
     * Founder first, then managers, then the others by name.
     */
    public static class AdapterComparator implements Comparator<GroupMemberViewData> {
        private final DataSource.CollatorComparator mNameComparator = new DataSource.CollatorComparator();

        private int rank(GroupMemberViewData data) {
            return data.member.isFounder() ? 0 : data.member.isManager() ? 1 : 2;
        }

        @Override
        public int compare(GroupMemberViewData lhs, GroupMemberViewData rhs) {
            int diff = rank(lhs) - rank(rhs);
            return diff != 0 ? diff : mNameComparator.compare(getName(lhs), getName(rhs));
        }
    }
}
