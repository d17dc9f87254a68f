/*
 * Sends the parts of a group that the mask selects, as a multipart POST to the group's update
 * endpoint, and parses the reply into a Group. The mask itself always goes as the first part. Each
 * selected field follows, and the photo file is attached last. Everything is read from the held
 * group when getRequestBody runs.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.Group;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Saves parts of a group chosen by mask: 1 name, 2 description, 4 join verification (acl),
 * 8 photo (the file at getPhoto() is uploaded). Sent as a multipart form; returns the stored
 * group.
 */
public class UpdateGroupTask extends PostHttpRequest<Group> {
    /**
     * Bit values that callers OR together, e.g. MASK_NAME | MASK_PHOTO = 9.
     */
    public static final int MASK_NAME = 1;
    public static final int MASK_DESC = 2;
    public static final int MASK_ACL = 4;
    public static final int MASK_PHOTO = 8;

    private final Group mGroup;
    private final int mMask;
    private final MultipartUploadListener mListener;

    public UpdateGroupTask(Group group, int mask, MultipartUploadListener listener) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", group.getGroupID()), "update", null), null, true);
        mGroup = group;
        mMask = mask;
        mListener = listener;
    }

    @Override
    protected RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Always added, so the builder never has zero parts (OkHttp's build() rejects an empty
        // multipart). The mask is sent unchanged even when a selected field is skipped below for
        // being null.
        builder.addFormDataPart("mask", String.valueOf(mMask));
        // Mask 9 (binary 1001): this test and the photo test pass, while the description and acl
        // tests fail, so the form has mask, groupName and photo.
        if ((mMask & MASK_NAME) != 0 && mGroup.getGroupName() != null) {
            builder.addFormDataPart("groupName", mGroup.getGroupName());
        }
        if ((mMask & MASK_DESC) != 0 && mGroup.getGroupDesc() != null) {
            builder.addFormDataPart("description", mGroup.getGroupDesc());
        }
        if ((mMask & MASK_ACL) != 0) {
            // No null check: the verification value is always sent as text when bit 4 is set.
            builder.addFormDataPart("acl", String.valueOf(mGroup.getVerification()));
        }
        if ((mMask & MASK_PHOTO) != 0 && mGroup.getPhoto() != null) {
            File photo = new File(mGroup.getPhoto());
            // Always labelled image/jpeg whatever the file holds; OkHttp reads the file when the
            // body is written.
            builder.addFormDataPart("photo", photo.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), photo));
        }
        RequestBody body = builder.build();
        // Wrapped in ProgressRequestBody only when a listener was given.
        return mListener == null ? body : new com.youdao.note.task.network.ProgressRequestBody(body, mListener);
    }

    @Override
    protected Group handleResponse(String response) throws Exception {
        return Group.fromJsonObject(new JSONObject(response));
    }
}
