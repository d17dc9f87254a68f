/*
 * Keeps one shared instance whose callback is swapped on each getInstance call. addResourceFromUri
 * takes a snapshot of that callback and starts an AsyncTask over the uris. The dialog is shown
 * first, then toResource turns each uri into a resource off the main thread and each one is
 * reported with onFinishOne. At the end the dialog is dismissed and onFailed, when any uri failed,
 * is called before onFinishAll. onCancel stops the task, and onCancelled then reports instead of
 * the end callbacks.
 */
package com.youdao.note.activity2;

import android.net.Uri;
import android.os.AsyncTask;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.IResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.ResourceUtils;

/**
 * Turns files that other apps hand over (uris) into note resources: pictures become image
 * resources, anything else an attachment. The work runs in the background behind a progress
 * dialog; each resource is reported when it is ready.
 */
public class ResourceAdder {

    public interface ResourceAddCallback {
        public void onFinishOne(IResourceMeta resourceMeta);

        public void onFinishAll(IResourceMeta resourceMeta);

        public void onFailed(Exception exception);

        public void onCancle();

        public void onShowDialog();

        public void onDismissDialog();
    }

    /**
     * Shared by all callers; getInstance is synchronized so two first calls cannot create two
     * adders.
     */
    private static ResourceAdder sInstance;

    private final YNoteApplication mYNote = YNoteApplication.getInstance();
    private ResourceAddCallback mCallback;
    /**
     * The latest task started, the only one onCancel can reach.
     */
    private AsyncTask<Uri, IResourceMeta, IResourceMeta> mTask;

    private ResourceAdder() {
    }

    /** The one adder, now working for this activity and callback. */
    public static synchronized ResourceAdder getInstance(YNoteActivity activity, ResourceAddCallback callback) {
        if (sInstance == null) {
            sInstance = new ResourceAdder();
        }
        // Replaces the callback for later calls only; a task already running keeps the one it
        // captured.
        sInstance.mCallback = callback;
        return sInstance;
    }

    /**
     * @param maxSsID the newest shorthand id the caller knows, -1 for none
     * @param length the length the caller announced, or null
     */
    public void addResourceFromUri(long maxSsID, String length, Uri... uris) {
        L.d(this, "add " + uris.length + " resources, ss " + maxSsID + ", length " + length);
        // Captured so that a getInstance call from another screen during the work does not
        // redirect this task's callbacks.
        final ResourceAddCallback callback = mCallback;
        mTask = new AsyncTask<Uri, IResourceMeta, IResourceMeta>() {
            // Only the last failure is kept, and earlier ones are overwritten.
            private Exception mError;

            @Override
            protected void onPreExecute() {
                callback.onShowDialog();
            }

            @Override
            protected IResourceMeta doInBackground(Uri... params) {
                IResourceMeta last = null;
                for (Uri uri : params) {
                    // Cancellation is checked between uris, so the uri in progress still finishes.
                    if (isCancelled()) {
                        break;
                    }
                    try {
                        last = toResource(uri);
                        publishProgress(last);
                    } catch (Exception e) {
                        // A failing uri is skipped and the loop goes on. With three uris where the
                        // second fails, the first and third are reported, and onFailed then gets
                        // the second one's error.
                        mError = e;
                    }
                }
                // The last resource that succeeded, or null when none did or no uris were given.
                return last;
            }

            @Override
            protected void onProgressUpdate(IResourceMeta... values) {
                // Each publishProgress call carries exactly one meta.
                callback.onFinishOne(values[0]);
            }

            @Override
            protected void onPostExecute(IResourceMeta result) {
                callback.onDismissDialog();
                if (mError != null) {
                    // A failure does not stop onFinishAll, which still gets the last good
                    // resource.
                    callback.onFailed(mError);
                }
                callback.onFinishAll(result);
            }

            @Override
            protected void onCancelled() {
                // AsyncTask calls this instead of onPostExecute after a cancel, so onFinishAll is
                // not reached.
                callback.onDismissDialog();
                callback.onCancle();
            }
        };
        mTask.execute(uris);
    }

    private IResourceMeta toResource(Uri uri) throws Exception {
        DataSource dataSource = mYNote.getDataSource();
        if (FileUtils.isImage(uri)) {
            // Pictures go through ImageUtils with the app's image quality setting.
            BaseResourceMeta meta = ImageUtils.saveImage(uri, null, mYNote.getImageQuality(), 1, true);
            meta.setDownloaded(true);
            return meta;
        }
        BaseResourceMeta meta = ResourceUtils.genEmptyResourceMeta(1, null);
        meta.setFileName(FileUtils.getFileNameFromUri(uri));
        // Any other file is copied to the path the data source gives for the new meta, and its
        // length is read from the source uri.
        FileUtils.copyFile(uri, dataSource.getResourcePath(meta));
        meta.setLength(FileUtils.getFileSize(uri));
        meta.setDownloaded(true);
        return meta;
    }

    /** Stops the adding in flight. */
    public void onCancel(Object reason) {
        if (mTask != null) {
            // true lets the running background work be interrupted, and clearing the reference
            // makes a second call do nothing.
            mTask.cancel(true);
            mTask = null;
        }
    }
}
