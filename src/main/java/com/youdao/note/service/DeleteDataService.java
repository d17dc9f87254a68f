/*
 * Deletes the configs and local note data of each user listed in
 * LoginDeviceData.sNeedDeleteUserIds. Afterwards it always resets the deleting flag, clears the
 * record and broadcasts DELETE_DATA_SERVICE_FINISHED.
 */
package com.youdao.note.service;

import java.util.ArrayList;

import android.content.Intent;

import com.youdao.note.YNoteApplication.LoginDeviceData;
import com.youdao.note.broadcast.BroadcastIntent;
import com.youdao.note.datasource.Configs;
import com.youdao.note.utils.L;

/**
 * 服务器要求删除本机数据时，删掉这些帐号的配置和本地笔记数据，完成后发出 DELETE_DATA_SERVICE_FINISHED
 */
public class DeleteDataService extends YNoteIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Iterates over a copy, so changes to the shared static list do not disturb the loop.
            ArrayList<String> userIds = new ArrayList<String>(LoginDeviceData.sNeedDeleteUserIds);
            for (String userId : userIds) {
                L.d(this, "delete data of " + userId);
                Configs.deleteConfigForDeleteData(userId);
                mYNote.getDataSource().deleteLocalData(userId);
            }
        } catch (Exception e) {
            L.e(this, "delete data failed", e);
        } finally {
            LoginDeviceData.sIsDeletingData = false;
            LoginDeviceData.clearRecord();
            mYNote.sendLocalBroadcast(BroadcastIntent.DELETE_DATA_SERVICE_FINISHED);
        }
    }
}
