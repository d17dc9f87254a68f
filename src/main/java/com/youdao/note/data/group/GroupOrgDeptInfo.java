package com.youdao.note.data.group;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.datasource.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizations a user belongs to with the user's departments in each, and when that was
 * last updated. The list holds, per organization, the Organization and then an ArrayList of its
 * GroupDeptMeta. The server gives {userId, lut, orgs: [{org: {...}, depts: [{deptId, parentId,
 * deptName}, ...]}, ...]}.
 */
public class GroupOrgDeptInfo extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mUserId;
    private long mLut;
    private List<Object> mOrgDeptInfoList = new ArrayList<Object>();

    public GroupOrgDeptInfo(String userId, long lut) {
        mUserId = userId;
        mLut = lut;
    }

    public String getUserId() {
        return mUserId;
    }

    public long getLut() {
        return mLut;
    }

    public List<Object> getmOrgDeptInfoList() {
        return mOrgDeptInfoList;
    }

    public static GroupOrgDeptInfo fromJsonObject(JSONObject json) {
        GroupOrgDeptInfo info = new GroupOrgDeptInfo(json.optString("userId", null), json.optLong("lut", 0));
        JSONArray orgs = json.optJSONArray("orgs");
        if (orgs != null) {
            for (int i = 0; i < orgs.length(); i++) {
                JSONObject item = orgs.optJSONObject(i);
                JSONObject orgJson = item == null ? null : item.optJSONObject("org");
                if (orgJson == null) {
                    continue;
                }
                Organization org = Organization.fromJsonObject(orgJson);
                ArrayList<GroupDeptMeta> depts = new ArrayList<GroupDeptMeta>();
                JSONArray deptArray = item.optJSONArray("depts");
                if (deptArray != null) {
                    for (int j = 0; j < deptArray.length(); j++) {
                        depts.add(GroupDeptMeta.fromJsonObject(String.valueOf(org.getId()), deptArray.optJSONObject(j)));
                    }
                }
                info.mOrgDeptInfoList.add(org);
                info.mOrgDeptInfoList.add(depts);
            }
        }
        return info;
    }

    /**
     * Stores what the server says: the user's organizations and departments replace the stored
     * ones.
     */
    @SuppressWarnings("unchecked")
    public static void refreshOrgDeptInfo(GroupOrgDeptInfo info) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        List<Organization> orgs = new ArrayList<Organization>();
        List<GroupDeptMeta> depts = new ArrayList<GroupDeptMeta>();
        for (Object item : info.mOrgDeptInfoList) {
            if (item instanceof Organization) {
                orgs.add((Organization) item);
            } else if (item instanceof ArrayList) {
                depts.addAll((ArrayList<GroupDeptMeta>) item);
            }
        }
        dataSource.replaceOrgDeptInfo(info.mUserId, info.mLut, orgs, depts);
    }

    /**
     * What is stored for the user now.
     */
    public static GroupOrgDeptInfo getGroupOrgDeptInfo(GroupOrgDeptInfo info) {
        return YNoteApplication.getInstance().getDataSource().getGroupDeptInfo(info.mUserId, null);
    }
}
