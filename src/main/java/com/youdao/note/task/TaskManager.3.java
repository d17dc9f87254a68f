package com.youdao.note.task;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cloud.nos.android.core.CallRet;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.GetLongImageResult;
import com.youdao.note.data.LocalErrorData;
import com.youdao.note.data.NosUploadMeta;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.PublishShareResult;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.Tag;
import com.youdao.note.data.WebClippingData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.YDocImageFileUtil;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.resource.AbstractResource;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.IResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.share.SharePermissionState;
import com.youdao.note.share.ShareSchema;
import com.youdao.note.task.network.GetFileMetaTask;
import com.youdao.note.task.network.GetLongImageUrlTask;
import com.youdao.note.task.network.GetSinaShortUrlTask;
import com.youdao.note.task.network.GetWqqShortUrlTask;
import com.youdao.note.task.network.GroupPublishShareTask;
import com.youdao.note.task.network.MailSendTask;
import com.youdao.note.task.network.MailShareTask;
import com.youdao.note.task.network.PublishShareTask;
import com.youdao.note.task.network.PullFileByUrlTask;
import com.youdao.note.task.network.PushTodoTask;
import com.youdao.note.task.network.PutHandwriteTask;
import com.youdao.note.task.network.SaveMyShareFileMetaTask;
import com.youdao.note.task.network.WebClippingTask;
import com.youdao.note.task.network.base.BaseHttpRequest;
import com.youdao.note.task.network.largeresource.NosUploadFileTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadRangeTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadTransmitTask;
import com.youdao.note.task.network.ydoc.UpdateResourceMetaTask;
import com.youdao.note.task.network.ydoc.YDocUploadDataTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.social.SinaSsoUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.mime.MultipartUploadListener;

/**
 * Builds network and local tasks for pushing resources, sharing and fetching metas, and reports
 * results to the registered listeners.
 */
public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {

    /**
     * Receives the result of an asynchronous operation. The type is the operation code. When
     * succeed is false, data may be an error object.
     */
    public static interface DataUpdateListener {
        public void onUpdate(int type, BaseData data, boolean succeed);
    }

    private List<DataUpdateListener> listeners = new LinkedList<DataUpdateListener>();

    private DataSource mDataSource = null;
    private YNoteApplication yNote = null;
    private RequestManager mManager = null;

    /**
     * Uploads a resource's data, resuming where possible, and then updates its meta on the server.
     * Returns true only when both steps succeed.
     */
    private boolean uploadResource(BaseResourceMeta resourceMeta, String sessionId,
                                  String resourceShareKey, String resourceFileId, MultipartUploadListener listener) throws Exception {
    	AbstractResource<? extends IResourceMeta> resource = mDataSource.getResource(resourceMeta);
        String transmitId = resourceMeta.getTransmitId();
        YDocUploadDataTask upload = null;
        String resourcePath = null;
        long resourceLength = 0;
        // A missing resource leaves the path null and the length 0. That length is what is
        // reported to the server.
        if (resource != null) {
            resourcePath = resource.getAbslutePath();
            File resourceFile = new File(resourcePath);
            if (resourceFile.exists()) {
                resourceLength = resourceFile.length();
            }
        }
        // With no transmit id, a new transmission is opened for the full file length. The id is
        // saved to the database before the data upload, so a later call can resume through the
        // range query instead.
        if (TextUtils.isEmpty(transmitId)) {
            GetYDocUploadTransmitTask transmit = new GetYDocUploadTransmitTask(resourceLength,
            		resourceShareKey, resourceFileId);
            transmitId = transmit.syncExecute();
            if (transmit.isSucceed() && !TextUtils.isEmpty(transmitId)) {
                resourceMeta.setTransmitId(transmitId);
                mDataSource.insertOrUpdateResourceMeta(resourceMeta);
                upload = new YDocUploadDataTask(resourcePath, transmitId, resourceShareKey, resourceFileId, null);
            }
        } else {
            GetYDocUploadRangeTask range = new GetYDocUploadRangeTask(transmitId,
            		resourceShareKey, resourceFileId);
            range.syncExecute();
            if (range.isSucceed()) {
                long uploadLength = range.getRange();
                // The server's range is treated as complete when it equals the file length minus
                // one. For example, a 1000-byte file with a range of 999 skips the data upload,
                // reports 1000 bytes to the listener and goes straight to the meta update.
                if (uploadLength == resourceLength - 1) {
                    listener.onUploaded(resourceLength);
                    return uploadResourceMeta(resourceMeta, transmitId, sessionId,
                    		resourceShareKey, resourceFileId);
                } else {
                    listener.onUploaded(uploadLength);
                    // The upload resumes from the offset the server already holds. The listener
                    // first receives that offset so progress starts there.
                    upload = new YDocUploadDataTask(resourcePath, transmitId, uploadLength, null);
                }
            } else {
                // When the range query fails, the upload restarts from offset zero only if this
                // check returns true. Otherwise nothing is uploaded and the method returns false.
                if (checkAndhandleIfTransmissionNotExist(resourceMeta, resourceLength, range.getException())) {
                    upload = new YDocUploadDataTask(resourcePath, transmitId, resourceShareKey, resourceFileId, null);
                }
            }
        }
        if (upload != null) {
            upload.syncExecute();
            if (upload.isSucceed()) {
                return uploadResourceMeta(resourceMeta, transmitId, sessionId,
                		resourceShareKey, resourceFileId);
            }
        }
        return false;
    }
    
    /**
     * Uploads the resource file through NOS. Per-resource success or failure is also reported
     * through onPushResourceSucceed and onPushResourceFailed.
     */
    private boolean nosUploadResource(final BaseResourceMeta resourceMeta, String sessionId, final MultipartUploadListener listener) throws Exception {
        final String resourceId = resourceMeta.getResourceId();
        String resourcePath = mDataSource.getResourcePath(resourceMeta);
        Context c = YNoteApplication.getInstance().getApplicationContext();
        NosUploadFileTask nosUploadResourceFileTask = new NosUploadFileTask(c, NosUploadMeta.generateTargetId(resourceId, resourceMeta.getNoteId()),
                resourceMeta.getVersion(), resourceMeta.getFileName(), resourcePath, "NOTE", 
                new NosUploadFileTask.NosUploadListener() {
            @Override
            public void onSuccess(String transmitId) {
                // The NOS transmit id is persisted right away, so the following meta update and
                // any later retry can use it.
                resourceMeta.setTransmitId(transmitId);
                TaskManager.this.mDataSource.insertOrUpdateResourceMeta(resourceMeta);
                TaskManager.this.onPushResourceSucceed(resourceId);
            }
            
            @Override
            public void onFailure(CallRet ret) {
                TaskManager.this.onPushResourceFailed(resourceId);
            }
            
            @Override
            public void onProcess(Object fileParam, long current, long total) {
                listener.onUploaded(current);
            }
            
            @Override
            public void onUploadContextCreate(Object file, String oldCtx, String newCtx) {
                
            }
        });
        mManager.manageTask(nosUploadResourceFileTask);
        nosUploadResourceFileTask.syncExecute();
        if (nosUploadResourceFileTask.isSucceed()) {
            // The transmit id read here is the one stored on the meta by onSuccess.
            return uploadResourceMeta(resourceMeta, resourceMeta.getTransmitId(), sessionId, null, null);
        }
        return false;
    }

    private boolean uploadResourceMeta(BaseResourceMeta resourceMeta, String transmitId, String sessionId,
    		String resourceShareKey, String resourceFileId) throws Exception {
    	AbstractResource<? extends IResourceMeta> resource = mDataSource.getResource(resourceMeta);
        UpdateResourceMetaTask task;
        // Without a share key, the meta is written against the local root version and the session.
        // With a share key, it is written against the share key and file id instead.
        if (TextUtils.isEmpty(resourceShareKey)) {
            int version = mDataSource.getLocalRootVersion();
            task = new UpdateResourceMetaTask(resource, transmitId, version, sessionId, null);
        } else {
            task = new UpdateResourceMetaTask(resource, transmitId, resourceShareKey, resourceFileId, null);
        }
        executeTask(false, task);
        checkTaskResult(false, task);
        return task.isSucceed();
    }
    
	/**
	 * Pushes a resource, trying NOS first for large files when NOS is enabled.
	 */
	public boolean pushResource(BaseResourceMeta resourceMeta, String sessionId, MultipartUploadListener listener) throws Exception {
        boolean succeed = false;
        if (yNote.isNOSEnabled()) {
            AbstractResource<? extends IResourceMeta> res = mDataSource.getResource(resourceMeta);
            // 大于100KB的资源走NOS上传
            if (res != null && res.getLength() > 102400L) {
                succeed = nosUploadResource(resourceMeta, sessionId, listener);
            }
        }
        // A NOS upload that fails or is skipped falls back to the regular resumable upload.
        if (!succeed) {
            succeed = uploadResource(resourceMeta, sessionId, null, null, listener);
        }
        return succeed;
    }
	
	/**
	 * Shared resources always use the share-key upload and never NOS.
	 */
	public boolean pushMySharedResource(BaseResourceMeta resourceMeta, String shareKey, String fileId, 
			MultipartUploadListener listener) throws Exception {
		return uploadResource(resourceMeta, null, shareKey, fileId, listener);
    }

    public boolean pushTodo(BaseResourceMeta resMeta, String sessionId, MultipartUploadListener listener) throws Exception {
        TodoResource resource = TodoResource.fromDb((TodoResourceMeta) resMeta, mDataSource);
        mDataSource.getLocalRootVersion();
        PushTodoTask task = new PushTodoTask(resource, listener);
        executeTask(false, task);
        checkTaskResult(false, task);
        return task.isSucceed();
    }

    public boolean pushHandwriteResource(BaseResourceMeta resourceMeta, String packageName,
            MultipartUploadListener listener) throws Exception {
        PutHandwriteTask putResourceTask = new PutHandwriteTask(resourceMeta, packageName, listener);
        
        executeTask(false, putResourceTask);
        checkTaskResult(false, putResourceTask);
        return putResourceTask.isSucceed();
    }

    public void mailShare(NoteMeta noteMeta, String receivers, String subject, String message) {
        MailShareTask task = new MailShareTask(noteMeta, receivers, subject, message) {

            @Override
            protected void onFailed(Exception e) {
                // Listeners get type 17 with the error wrapped as LocalErrorData, and null data on
                // success.
                TaskManager.this.updateResult(17, new LocalErrorData(e), false);
                L.e(this, "", e);
                super.onFailed(e);
            }

            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(17, null, true);
            }

        };
        executeTask(true, task);
    }
    
    public BaseHttpRequest<?> publishShare(final NoteMeta noteMeta, int category,
            final PublishShareTask.PublishShareRequestCallback callback, ShareSchema.TO_VALUE isMailSend, SharePermissionState sharePermissionState) {
        // Returns null without calling the callback when the entry is unknown locally or marked
        // deleted.
        YDocEntryMeta entryMeta = mDataSource.getYDocEntryById(noteMeta.getNoteId());
        if(entryMeta != null && !entryMeta.isDeleted()) 
            return publishShare(entryMeta, category, callback, isMailSend, sharePermissionState);
        else 
            return null;
    }
    
    public BaseHttpRequest<?> publishShare(final YDocEntryMeta entryMeta, int category,
            final PublishShareTask.PublishShareRequestCallback callback, ShareSchema.TO_VALUE isMailSend, SharePermissionState sharePermissionState) {
        PublishShareTask task = new PublishShareTask(entryMeta, category, isMailSend, sharePermissionState) {
            @Override
            protected void onFailed(Exception e) {
                callback.onPublishShareFinished(null);
                L.e(this, "publish share failed..", e);
                super.onFailed(e);
            }

            @Override
            protected void onSucceed(PublishShareResult result) {
                // The database is updated only when the result carries an entry meta. The callback
                // is always called with the result, even a null one.
                if(result != null && result.getEntryMeta() != null) {
                    if(entryMeta.isDirectory()) {
                        TaskManager.this.mDataSource.insertOrUpdateNoteBookMeta(result.getEntryMeta().toNoteBook());
                    }  else {
                        NoteMeta oldMeta = entryMeta.toNoteMeta();
                        NoteMeta newMeta = result.getEntryMeta().toNoteMeta();
                        // The favorite flag is local only and is carried over from the old meta.
                        newMeta.setIsFavorite(oldMeta.getIsFavorite());
                        int nowVersion = newMeta.getVersion();
                        boolean need2UpdateSnippet = false;
                        String noteId = oldMeta.getNoteId();
                        // The local copy is replaced when the remote version is higher. For data
                        // not owned by this user, it is also replaced when the versions are equal
                        // and the remote share-state time is newer. Otherwise the database is left
                        // untouched.
                        if(nowVersion > oldMeta.getVersion() || (!oldMeta.isMyData() && nowVersion == oldMeta.getVersion() && 
                                newMeta.getShareStateTime() > oldMeta.getShareStateTime())) {
                            // A note moved locally keeps its local notebook rather than the remote
                            // one.
                            if(oldMeta.isMoved()) {
                                newMeta.setNoteBook(oldMeta.getNoteBook());
                            }
                            //本地meta有改动时，保留本地的修改
                            if(oldMeta.isMetaDirty()) {
                                if(!TextUtils.isEmpty(oldMeta.getTitle())) {
                                    newMeta.setTitle(oldMeta.getTitle());
                                }
                                long newModifyTime = oldMeta.getModifyTime();
                                long newRemoteModifyTime = newMeta.getModifyTime();
                                // The later of the local and remote modify times wins. For
                                // example, local 1500 and remote 1200 keep 1500.
                                newModifyTime = newModifyTime > newRemoteModifyTime ? newModifyTime : newRemoteModifyTime;
                                newMeta.setModifyTime(newModifyTime);
                                //保持更新前笔记的事务id
                                if(TextUtils.isEmpty(newMeta.getTransactionId())) {
                                    newMeta.setTransactionId(oldMeta.getTransactionId());
                                }
                                // Whenever a transaction id is present, the transaction time
                                // follows the merged modify time.
                                if(!TextUtils.isEmpty(newMeta.getTransactionId())) {
                                    newMeta.setTransactionTime(newMeta.getModifyTime());
                                }
                                Tag.TagAccessor ta = TaskManager.this.mDataSource.getTagAccessor();
                                List<Tag> ts = ta.getTagsByNoteId(oldMeta.getNoteId());
                                if(!ts.isEmpty()) {
                                    String[] lts = new String[ts.size()];
                                    for(int i = 0; i < ts.size(); i ++) {
                                        lts[i] = ts.get(i).getId();
                                    }
                                    String[] sts = newMeta.getTags();
                                    // Tags are merged by union in a HashSet, so duplicate ids
                                    // collapse and order is not kept. If the remote meta has no
                                    // tags, the local tag ids are used alone.
                                    if(sts != null && sts.length >= 1) {
                                        Set<String> tags = new HashSet<String>();
                                        for(String tag : lts) {
                                            tags.add(tag);
                                        }
                                        for(String tag : sts) {
                                            tags.add(tag);
                                        }
                                        String[] array = new String[tags.size()];
                                        tags.toArray(array);
                                        newMeta.setTags(array);
                                    } else {
                                        newMeta.setTags(lts);
                                    }
                                }
                                // When the remote version is newer, the note counts as encrypted
                                // if either side is. Otherwise the local encryption flag and
                                // background id are kept.
                                if(oldMeta.getVersion() < newMeta.getVersion()) {
                                    newMeta.setEncrypted(oldMeta.isEncrypted() || newMeta.isEncrypted());
                                } else {
                                    newMeta.setEncrypted(oldMeta.isEncrypted());
                                    newMeta.setBackgroundId(oldMeta.getBackgroundId());
                                }
                                // The merged meta stays flagged dirty so the kept local changes
                                // are not treated as already synced.
                                newMeta.setMetaDirty(true);
                            }
                            TaskManager.this.mDataSource.insertOrUpdateNoteMeta(newMeta);
                            if(need2UpdateSnippet || !TextUtils.equals(newMeta.getChecksum(), oldMeta.getChecksum())) {
                                need2UpdateSnippet = true;
                            }
                        }
                        if(need2UpdateSnippet) {
                            if(FileUtils.isImage(oldMeta.getTitle())) {
                                String oldSnippetPath = TaskManager.this.mDataSource.getNoteCache(oldMeta.getDomain()).getAbsolutePath(
                                        YDocImageFileUtil.genSnippetRelativePath(oldMeta));
                                String oldThumbPath = TaskManager.this.mDataSource.getNoteCache(oldMeta.getDomain()).getAbsolutePath(
                                        YDocImageFileUtil.genThumbnailRelativePath(oldMeta));
                                FileUtils.deleteFile(oldSnippetPath);
                                FileUtils.deleteFile(oldThumbPath);
                            }
                            //如果更新的是云端的版本，则文件变化，原笔记内容快照不可再使用
                            Note oldNote = TaskManager.this.mDataSource.getNote(oldMeta);
                            if (oldNote != null) {
                                String absolutePath = oldNote.getAbslutePath();
                                FileUtils.deleteFile(absolutePath);
                            }
                            TaskManager.this.mDataSource.removeNoteContentVersion(oldMeta.getNoteId());
                        } else if(FileUtils.exist(TaskManager.this.mDataSource.getNoteCache(oldMeta.getDomain()).getAbsolutePath(
                                oldMeta.genRelativePath()))) {
                            TaskManager.this.mDataSource.updateNoteContentVersion(noteId, nowVersion);
                        }
                        TaskManager.this.updateResult(126, newMeta, true);
                    }
                }
                callback.onPublishShareFinished(result);
            }
        };
        executeTask(true, task);
        return task;
    }
    
    public void getLongImageUrlForShare(String noteId, boolean isMyshare, final GetLongImageUrlTask.GetLongImageCallback callback) {
        GetLongImageUrlTask task = new GetLongImageUrlTask(noteId, isMyshare) {
            @Override
            protected void onSucceed(GetLongImageResult result) {
                // A null result is reported to the callback as a failure.
                if(callback != null) {
                    if(result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed();
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                if(callback != null) {
                    callback.onFailed();
                } 
                super.onFailed(e);
            }
        };
        executeTask(true, task);
    }

    public void pullLongImageByUrl (final String srcImage, final PullFileByUrlTask.PullFileCallback callback) {
        LocalTask<Void, File> task = new LocalTask<Void, File>() {

            @Override
            protected File onExecute() throws Exception {
                String SCAN_RESULT_TMP_FILE_FORMAT = "long_image_share_%s.jpg";
                // The temp file name includes the current time in milliseconds, so repeated pulls
                // write to different files.
                String filePath = TaskManager.this.mDataSource.getTempFileCache().getAbsolutePath(String.format(SCAN_RESULT_TMP_FILE_FORMAT, System.currentTimeMillis()));
                PullFileByUrlTask task = new PullFileByUrlTask(srcImage, filePath);
                return task.syncExecute();
            }

            @Override
            protected void onSucceed(File file) {
                if(callback != null) {
                    // A null or missing downloaded file is reported as a failure.
                    if(file == null || !file.exists()) {
                        callback.onFailed();
                    } else {
                        callback.onSuccess(file);
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                if(callback != null) {
                    callback.onFailed();
                }
            }
        };
        executeTask(true, task);
    }
    
    public BaseHttpRequest<?> groupPublishShare(GroupFileMeta fileMeta, int category, 
            final GroupPublishShareTask.GroupPublishShareRequestCallback callback) {
        GroupPublishShareTask task = new GroupPublishShareTask(fileMeta, category) {
            @Override
            protected void onFailed(Exception e) {
               callback.onPublishShareFinished(null);
               L.e(this, "publish share failed..", e);
               super.onFailed(e);
            }
          
            @Override
            protected void onSucceed(PublishShareResult result) {
               callback.onPublishShareFinished(result);
            }
       };
       executeTask(true, task);
       return task;
    }
    
    public BaseHttpRequest<?> getSinaShortUrl(String token, String longUrl, final GetSinaShortUrlTask.GetSinaShortUrlRequestCallback callback) {
        String url = null;
        try {
            // Only the long URL is URL-encoded. On an encoding error, null is returned and the
            // callback is never called. UTF-8 is always supported on Java, so this branch is not
            // expected to run.
            url = String.format("https://api.weibo.com/2/short_url/shorten.json?source=%s&access_token=%s&url_long=%s", 
                    SinaSsoUtils.APP_KEY, token, URLEncoder.encode(longUrl, "UTF-8"));
            Log.d("getSinaShortUrl", longUrl);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        GetSinaShortUrlTask o = new GetSinaShortUrlTask(url) {
            @Override
            protected void onFailed(Exception e) {
                // The callback receives null on failure.
                callback.onGetSinaShortUrlFinished(null);
                L.e(this, "get sina short url failed..", e);
            }
          
            @Override
            protected void onSucceed(String result) {
                callback.onGetSinaShortUrlFinished(result);
            }
       };
       executeTask(true, o);
       return o;
    }
    
    public BaseHttpRequest<?> getWqqShortUrl(String key, String token, String openid, String longUrl, final GetWqqShortUrlTask.GetWqqShortUrlRequestCallback callback) {
        String url = null;
        try {
            // Only the long URL is URL-encoded. On an encoding error, null is returned and the
            // callback is never called.
            url = String.format("https://open.t.qq.com/api/short_url/shorten?oauth_consumer_key=%s&access_token=%s&openid=%s&oauth_version=2.a&scope=all&format=json&long_url=%s", 
                    key, token, openid, URLEncoder.encode(longUrl, "UTF-8"));
            Log.d("getWqqShortUrl", longUrl);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        GetWqqShortUrlTask o = new GetWqqShortUrlTask(url) {
            @Override
            protected void onFailed(Exception e) {
                // The callback receives null on failure.
                callback.onWqqShortUrlFinished(null);
                L.e(this, "get wqq short url failed..", e);
            }
          
            @Override
            protected void onSucceed(String result) {
                callback.onWqqShortUrlFinished(result);
            }
       };
       executeTask(true, o);
       return o;
    }
    
    public void mailSend(String receivers) {
        MailSendTask task = new MailSendTask(receivers) {

            @Override
            protected void onFailed(Exception e) {
                // Listeners get type 18 with LocalErrorData on failure, and null data on success.
                TaskManager.this.updateResult(18, new LocalErrorData(e), false);
                L.e(this, "", e);
                super.onFailed(e);
            }

            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(18, null, true);
            }

        };
        executeTask(true, task);
    }
    
    public void webClippig(String title, String text) {
        WebClippingTask task = new WebClippingTask(title, text) {
            @Override
            protected void onFailed(Exception e) {
                // Listeners get type 19 with LocalErrorData on failure, and the clipping result on
                // success.
                TaskManager.this.updateResult(19, new LocalErrorData(e), false);
                L.e(this, "", e);
                super.onFailed(e);
            }

            @Override
            protected void onSucceed(WebClippingData result) {
                TaskManager.this.updateResult(19, result, true);
            }

        };
        executeTask(true, task);
    }
    
    public void pullNoteMeta(NoteMeta noteMeta) {
        Note note = mDataSource.getNote(noteMeta);
        // Without a local note body, the stored content version is dropped so it cannot point at
        // content that is not there.
        if (note == null) {
            mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
        }
        // The remote meta is fetched only for versions above zero.
        if (noteMeta.getVersion() > 0) {
            pullNoteMeta(noteMeta.getNoteId(), noteMeta.getOwnerId());
        }
    }
    
    public void saveMyShareNoteMeta(String shareKey, String fileId) {
        // Listeners get type 127 with the saved entry meta, or with RemoteErrorData on failure.
        SaveMyShareFileMetaTask task = new SaveMyShareFileMetaTask(shareKey, fileId) {
            @Override
            public void onSucceed(YDocEntryMeta meta) {
                TaskManager.this.updateResult(127, meta, true);
            }

            @Override
            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(127, new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }
    
    public void pullNoteMeta(String noteId, String ownerId) {
        // Listeners receive the converted NoteMeta under type 14. On failure they receive
        // RemoteErrorData.
        GetFileMetaTask getFileMetaTask = new GetFileMetaTask(noteId, ownerId) {
            @Override
            public void onSucceed(YDocEntryMeta meta) {
                NoteMeta newNoteMeta = meta.toNoteMeta();
                TaskManager.this.updateResult(14, newNoteMeta, true);
            }

            @Override
            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(14, new RemoteErrorData(e), false);
            }
        };
        executeTask(true, getFileMetaTask);
    }

    public void registDataListener(DataUpdateListener listener) {
        // Registration and removal lock on the list itself, so any iteration over it must hold the
        // same lock. A listener registered twice is stored twice, and each removal drops one
        // entry.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregistDataListener(DataUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

}
