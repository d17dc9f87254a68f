/*
 * Sends the parts of the user's own profile that the mask selects, as a multipart POST to
 * updateMyInfo, and parses the reply into a GroupUserMeta. The mask goes first. Then name, sex and
 * location are added in that order, which is not the order of their bit values. Then the photo
 * file is added. All values are read from the held meta when getRequestBody runs.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Saves parts of the user's profile chosen by mask: 1 name, 2 sex, 4 photo (the file at
 * getPhoto() is uploaded), 8 location. Sent as a multipart form; returns the stored profile.
 */
public class UpdateMyInfoTask extends PostHttpRequest<GroupUserMeta> {
    /**
     * Bits are ORed together, e.g. MASK_SEX | MASK_PHOTO = 6.
     */
    public static final int MASK_NAME = 1;
    public static final int MASK_SEX = 2;
    public static final int MASK_PHOTO = 4;
    public static final int MASK_LOCATION = 8;

    private final GroupUserMeta mUserMeta;
    private final int mMask;
    private final MultipartUploadListener mListener;

    public UpdateMyInfoTask(GroupUserMeta userMeta, int mask, MultipartUploadListener listener) {
        super(NetworkUtils.getYNoteAPI("user", "updateMyInfo", null), null, true);
        mUserMeta = userMeta;
        mMask = mask;
        mListener = listener;
    }

    @Override
    protected RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The mask goes first and unconditionally, which keeps the multipart non-empty; its bits
        // stay set even if a field is skipped below for being null.
        builder.addFormDataPart("mask", String.valueOf(mMask));
        // With mask 6 (binary 0110) this test fails, the sex and photo tests pass, and the
        // location test fails.
        if ((mMask & MASK_NAME) != 0 && mUserMeta.getName() != null) {
            builder.addFormDataPart("name", mUserMeta.getName());
        }
        if ((mMask & MASK_SEX) != 0) {
            // Sex has no null check and is always sent as text when bit 2 is set.
            builder.addFormDataPart("sex", String.valueOf(mUserMeta.getSex()));
        }
        if ((mMask & MASK_LOCATION) != 0 && mUserMeta.getLocation() != null) {
            builder.addFormDataPart("location", mUserMeta.getLocation());
        }
        if ((mMask & MASK_PHOTO) != 0 && mUserMeta.getPhoto() != null) {
            File photo = new File(mUserMeta.getPhoto());
            // Labelled image/jpeg regardless of the file's content; the file is read only when the
            // body is written.
            builder.addFormDataPart("photo", photo.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), photo));
        }
        RequestBody body = builder.build();
        // Wrapped in ProgressRequestBody only when a listener was given.
        return mListener == null ? body : new com.youdao.note.task.network.ProgressRequestBody(body, mListener);
    }

    @Override
    protected GroupUserMeta handleResponse(String response) throws Exception {
        return GroupUserMeta.fromJsonObject(new JSONObject(response));
    }
}
