/*
 * Loads an organization's photo as a bitmap. When the given org has no photo, it uses the stored
 * org with the same id, or fetches it from the server if none is stored, with the applicant-aware
 * request when an applicant id was given. A non-empty photo is read from the org info cache and
 * downloaded first when the file is missing and the network is up. With no photo, or on any
 * exception, the default group drawable is returned. onSucceed and onFailed do nothing, so the
 * result only flows back through the return value.
 */
package com.youdao.note.task.local;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.task.AsyncTaskWithExecuteResult;
import com.youdao.note.task.network.DownloadGroupPhotoTask;
import com.youdao.note.task.network.org.GetOrgTask;
import com.youdao.note.task.network.org.GetOrgWithApplicantTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

public class LoadOrgPhotoTask extends AsyncTaskWithExecuteResult<Organization, Long, Bitmap> implements Consts.DATA_TYPE,
        ILoadGroupIconTask {

    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;

    private Organization mOrg;
    /**
     * Null unless the two-argument constructor was used; it chooses GetOrgWithApplicantTask over
     * GetOrgTask for the server fetch.
     */
    private String mApplicantId;

    public LoadOrgPhotoTask(Organization org) {
        mOrg = org;
    }

    public LoadOrgPhotoTask(Organization org, String applicantId) {
        mOrg = org;
        mApplicantId = applicantId;
    }

    @Override
    protected Bitmap innerRun(Organization... params) throws Exception {
        Bitmap rs = null;
        YNoteApplication app = YNoteApplication.getInstance();
        try {
            String photo = mOrg.getOrgPhoto();
            if (TextUtils.isEmpty(photo)) {
                long id = mOrg.getId();
                Organization org = app.getDataSource().getOrgById(id);
                // The server is asked only when the data source has no org for the id; a stored
                // org with an empty photo is used as is and ends at the default drawable.
                if (org == null) {
                    if (mApplicantId != null) {
                        GetOrgWithApplicantTask getOrgWithApplicantTask = new GetOrgWithApplicantTask(id, mApplicantId);
                        org = getOrgWithApplicantTask.syncExecute();
                    } else {
                        GetOrgTask getOrgTask = new GetOrgTask(id);
                        org = getOrgTask.syncExecute();
                    }
                }

                if (org != null) {
                    photo = org.getOrgPhoto();
                    // The local or fetched org replaces mOrg so that the cache path and the
                    // download both use its data.
                    mOrg = org;
                }
            }
            String path;
            // The photo value is checked only for emptiness; the cache path itself is built from
            // mOrg.genPhotoRelativePath().
            if (!TextUtils.isEmpty(photo)) {
                path = app.getDataSource().getOrgInfoCache().getAbsolutePath(mOrg.genPhotoRelativePath());
                // The download runs only when the cached file is absent and the network is
                // available.
                if (!FileUtils.exist(path) && app.isNetworkAvailable()) {
                    DownloadGroupPhotoTask task = new DownloadGroupPhotoTask(mOrg);
                    task.syncExecute();
                }

                rs = ImageUtils.getBitmapFromUri(path, DEFAULT_WIDTH, DEFAULT_HEIGHT, true);
            } else {
                rs = ImageUtils.getBitmapFromRes(R.drawable.group_image_default);
            }

        } catch (Exception e) {
            // This also catches failures from the synchronous org fetch and the photo download, so
            // the caller always gets some bitmap back.
            rs = ImageUtils.getBitmapFromRes(R.drawable.group_image_default);
        }
        return rs;
    }

    @Override
    protected void onSucceed(Bitmap result) {

    }

    @Override
    protected void onFailed(Exception ex) {

    }

    @Override
    protected Bitmap syncExecute() {
        // Runs the work and the post-execute step on the calling thread; the organization comes
        // from the constructor, not from params.
        Bitmap ret = doInBackground();
        onPostExecute(ret);
        return ret;
    }

    @Override
    public void executeTask() {
        execute();
    }
}
