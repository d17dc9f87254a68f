/*
 * Holds one department of an organization and moves it between the server's JSON and a group_dept
 * row. fromValues is the common builder used by the JSON path. fromJsonObject takes the
 * organization id from its caller because the JSON does not carry it.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.GROUP_DEPT;

import org.json.JSONObject;

/**
 * A department of an organization: a row of group_dept.
 */
public class GroupDeptMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mDeptId;
    private String mOrgId;
    private String mParentId;
    private String mDeptName;

    public String getDeptId() {
        return mDeptId;
    }

    public String getDeptName() {
        return mDeptName;
    }

    /**
     * Writes the four fields under the GROUP_DEPT column names, putting a null id as it is.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_DEPT.DEPT_ID, mDeptId);
        values.put(GROUP_DEPT.ORG_ID, mOrgId);
        values.put(GROUP_DEPT.PARENT_ID, mParentId);
        values.put(GROUP_DEPT.DEPT_NAME, mDeptName);
        return values;
    }

    public static GroupDeptMeta fromValues(String deptId, String orgId, String parentId, String deptName) {
        GroupDeptMeta dept = new GroupDeptMeta();
        dept.mDeptId = deptId;
        dept.mOrgId = orgId;
        dept.mParentId = parentId;
        dept.mDeptName = deptName;
        return dept;
    }

    /**
     * Reads {deptId, parentId, deptName} of the server's answer.
     */
    static GroupDeptMeta fromJsonObject(String orgId, JSONObject json) {
        // A missing deptId or parentId becomes null, and a missing deptName becomes an empty
        // string.
        return fromValues(json.optString("deptId", null), orgId, json.optString("parentId", null),
                json.optString("deptName", ""));
    }
}
