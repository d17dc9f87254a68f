/*
 * Loads a group's photo as a bitmap. With no photo set, it reads the group's default asset image
 * and asks the task manager to upload that default. Otherwise it reads the cached photo file and,
 * when the file is missing and the network is up, downloads it first. Any exception while reading
 * gives the default group drawable instead. The bitmap is only returned, because onSucceed and
 * onFailed do nothing.
 */
package com.youdao.note.task.local;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.Group;
import com.youdao.note.task.AsyncTaskWithExecuteResult;
import com.youdao.note.task.network.DownloadGroupPhotoTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

public class LoadGroupPhotoTask extends AsyncTaskWithExecuteResult<Group, Long, Bitmap> implements Consts.DATA_TYPE,
        ILoadGroupIconTask {
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;

    private Group mGroup;

    public LoadGroupPhotoTask(Group group){
        mGroup = group;
    }

    @Override
    protected Bitmap innerRun(Group... params) throws Exception {
        Bitmap rs = null;
        YNoteApplication app = YNoteApplication.getInstance();
        String path;
        boolean isFromAssets = false;
        if(TextUtils.isEmpty(mGroup.getPhoto())){
            path = mGroup.getDefaultAssetsFilePath();
            isFromAssets = true;
            // The default photo upload is requested on every load of a group that has no photo
            // yet.
            app.getTaskManager().uploadDefaultGroupPhoto(mGroup);
        }else{
            path = app.getDataSource().getGroupInfoCache().getAbsolutePath(mGroup.genPhotoRelativePath());
        }
        try{
            if(isFromAssets){
                rs = ImageUtils.getBitmapFromAssets(path, true);
            }else{
                // The download runs only when the file is absent and the network is available; if
                // the file is still missing, any exception from reading it is caught below.
                if(!FileUtils.exist(path) && app.isNetworkAvailable()){
                    DownloadGroupPhotoTask task = new DownloadGroupPhotoTask(mGroup);
                    task.syncExecute();
                }
                // The photo is read at the 100 by 100 default size.
                rs = ImageUtils.getBitmapFromUri(path, DEFAULT_WIDTH, DEFAULT_HEIGHT, true);
            }
        }catch(Exception e){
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
        // Runs the work and the post-execute step on the calling thread and returns the bitmap;
        // the group comes from the constructor, not from params.
        Bitmap ret = doInBackground();
        onPostExecute(ret);
        return ret;
    }

    @Override
    public void executeTask() {
        execute();
    }
}
