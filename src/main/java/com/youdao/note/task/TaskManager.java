package com.youdao.note.task;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.data.AccountServerLoginResult;
import com.youdao.note.data.AccountServerRpResult;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.FileComment;
import com.youdao.note.data.GetLongImageResult;
import com.youdao.note.data.GroupExt;
import com.youdao.note.data.GroupFileSyncData;
import com.youdao.note.data.LocalErrorData;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.MetaDataWithException;
import com.youdao.note.data.NeteaseExchangeAppInfo;
import com.youdao.note.data.NosUploadMeta;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.PublishShareResult;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.ShareData;
import com.youdao.note.data.SyncData;
import com.youdao.note.data.SyncFileCommentData;
import com.youdao.note.data.Tag;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.WebClippingData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.YDocImageFileUtil;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupMemberViewData;
import com.youdao.note.data.group.GroupNotification;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.data.group.GroupPersonalNotification;
import com.youdao.note.data.group.GroupPushAuthMeta;
import com.youdao.note.data.group.GroupTaskNotification;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.ListGroupChatMsg;
import com.youdao.note.data.group.ListGroupFileMeta;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.data.group.P2PSessionEntryItem;
import com.youdao.note.data.group.taskmgmt.GtaskComment;
import com.youdao.note.data.group.taskmgmt.GtaskMeta;
import com.youdao.note.data.group.taskmgmt.GtasklistMeta;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.data.resource.AbstractResource;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.IResourceMeta;
import com.youdao.note.data.resource.ResourceConsts;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.exceptions.TaskCancelException;
import com.youdao.note.hy.push.PushMsgParserService;
import com.youdao.note.service.TodoService;
import com.youdao.note.share.SharePermissionState;
import com.youdao.note.share.ShareSchema;
import com.youdao.note.task.group.DownloadGroupFileTaskManager;
import com.youdao.note.task.group.SyncRecentP2PMessageTask;
import com.youdao.note.task.group.UploadGroupFileTaskManager;
import com.youdao.note.task.network.AccountServerLoginTask;
import com.youdao.note.task.network.AccountServerRpTask;
import com.youdao.note.task.network.AddGroupFileCommentTask;
import com.youdao.note.task.network.CheckMyInfoTask;
import com.youdao.note.task.network.CheckMyStateInGroupTask;
import com.youdao.note.task.network.CheckOtherUserInfoTask;
import com.youdao.note.task.network.CheckUpdateTask;
import com.youdao.note.task.network.CreateGroupFileMetaTask;
import com.youdao.note.task.network.DeleteGroupFileTask;
import com.youdao.note.task.network.DeleteGroupUserAliasTask;
import com.youdao.note.task.network.ExitGroupTask;
import com.youdao.note.task.network.GetFileMetaTask;
import com.youdao.note.task.network.GetGroupLastMessageTask;
import com.youdao.note.task.network.GetGroupNotificationByIdTask;
import com.youdao.note.task.network.GetGroupTask;
import com.youdao.note.task.network.GetLongImageUrlTask;
import com.youdao.note.task.network.GetNeteaseExchangeAppInfosTask;
import com.youdao.note.task.network.GetNoteTask;
import com.youdao.note.task.network.GetOrgDeptInfoTask;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.task.network.GetSinaShortUrlTask;
import com.youdao.note.task.network.GetTagTask;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.task.network.GetVoiceGroupMessageTask;
import com.youdao.note.task.network.GetWqqShortUrlTask;
import com.youdao.note.task.network.GroupPublishShareTask;
import com.youdao.note.task.network.ListGroupFileRevisionTask;
import com.youdao.note.task.network.ListGroupMemberAndUserTask;
import com.youdao.note.task.network.ListGroupNotificationTask;
import com.youdao.note.task.network.ListGroupPersonalNotificationTask;
import com.youdao.note.task.network.ListGroupTask;
import com.youdao.note.task.network.ListInviteGroupMemberAndUserTask;
import com.youdao.note.task.network.ListRecentGroupChatMessageTask;
import com.youdao.note.task.network.ListRecentGroupFileCommentTask;
import com.youdao.note.task.network.ListRecentGroupFileTask;
import com.youdao.note.task.network.ListRecentP2PChatMessageTask;
import com.youdao.note.task.network.MailSendTask;
import com.youdao.note.task.network.MailShareTask;
import com.youdao.note.task.network.ManageNotePasswordTask;
import com.youdao.note.task.network.NeteaseExchangeReportTask;
import com.youdao.note.task.network.PublishShareTask;
import com.youdao.note.task.network.PullFileByUrlTask;
import com.youdao.note.task.network.PushAuthTask;
import com.youdao.note.task.network.PushTimeCheckTask;
import com.youdao.note.task.network.PushTodoTask;
import com.youdao.note.task.network.PutHandwriteTask;
import com.youdao.note.task.network.RemoveGroupFileCommentTask;
import com.youdao.note.task.network.RemoveGroupMemberTask;
import com.youdao.note.task.network.RemoveGroupTask;
import com.youdao.note.task.network.SaveMyShareFileMetaTask;
import com.youdao.note.task.network.SearchGroupFileTask;
import com.youdao.note.task.network.SearchGroupMessageTask;
import com.youdao.note.task.network.SendGroupChatGroupNoteMessageTask;
import com.youdao.note.task.network.SendGroupChatImageMessageTask;
import com.youdao.note.task.network.SendGroupChatTextMessageTask;
import com.youdao.note.task.network.SendGroupChatVoiceMessageTask;
import com.youdao.note.task.network.SendP2PChatImageMessageTask;
import com.youdao.note.task.network.SendP2PChatTextMessageTask;
import com.youdao.note.task.network.SetTagTask;
import com.youdao.note.task.network.UpdateGroupFileMetaTask;
import com.youdao.note.task.network.UpdateGroupTask;
import com.youdao.note.task.network.UpdateGroupUserAliasTask;
import com.youdao.note.task.network.UpdateMyInfoTask;
import com.youdao.note.task.network.UpdateMyRealInfoTask;
import com.youdao.note.task.network.UpdateMyStateInGroupTask;
import com.youdao.note.task.network.WebClippingTask;
import com.youdao.note.task.network.base.BaseHttpRequest;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.task.network.group.taskmgmt.CreateGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.CreateGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.DeleteGtaskCommentTask;
import com.youdao.note.task.network.group.taskmgmt.DeleteGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.DeleteGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.ListGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.ListGtasksTask;
import com.youdao.note.task.network.group.taskmgmt.ListMyGtasksTask;
import com.youdao.note.task.network.group.taskmgmt.ListRecentGroupTaskNotificationTask;
import com.youdao.note.task.network.group.taskmgmt.MoveGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.PullGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.PullGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.PullRecentGtaskCommentsTask;
import com.youdao.note.task.network.group.taskmgmt.SendGtaskCommentTask;
import com.youdao.note.task.network.group.taskmgmt.UpdateGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.UpdateGtasklistTask;
import com.youdao.note.task.network.largeresource.NosUploadFileTask;
import com.youdao.note.task.network.org.ListOrgTask;
import com.youdao.note.task.network.shared.AddFileCommentTask;
import com.youdao.note.task.network.shared.PullFileCommentTask;
import com.youdao.note.task.network.shared.PullMyShareTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadRangeTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadTransmitTask;
import com.youdao.note.task.network.ydoc.PullYDocTask;
import com.youdao.note.task.network.ydoc.UpdateResourceMetaTask;
import com.youdao.note.task.network.ydoc.YDocUploadDataTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.NeteaseExchangeUtils;
import com.youdao.note.utils.ServerExceptionUtils;
import com.youdao.note.utils.ThreadUtils;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.utils.social.SinaSsoUtils;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.yz.R;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
/**
 * Class aiming to execute the tasks of the app.<br/>
 * Results are reported to the registered listeners through updateResult,
 * resource push progress through {@link PushResourceListener}.
 */
public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {

    /** Listener for pushing resource */
    public static interface PushResourceListener {

        /**
         * Receives the id and progress value exactly as passed to
         * TaskManager.onPushResourceProgressUpdate, on the thread whose looper mHandler was
         * created with.
         */
        public void onPushResourceProgressUpdate(String localId,
                int resourceProgress);

        /**
         * Called through mHandler after a resource upload finishes; nosUploadResource triggers it
         * from the NOS success callback with the resource id.
         */
        public void onPushResourceSucceed(String localId);

        /**
         * Called through mHandler when a resource upload fails; nosUploadResource triggers it from
         * the NOS failure callback with the resource id.
         */
        public void onPushResourceFailed(String localId);
    }

    /** Listener for update */
    public static interface DataUpdateListener {
        /**
         * dataType is the integer code the reporting TaskManager method uses; data is the result
         * object, a RemoteErrorData or LocalErrorData wrapping the exception, or null, depending
         * on the call; succeed tells which of these cases applies.
         */
        public void onUpdate(int dataType, BaseData data, boolean succeed);
    }

    /**
     * Registered result listeners; registDataListener, unregistDataListener and updateResult all
     * synchronize on this list. A listener that registers or unregisters from inside onUpdate
     * changes the list while updateResult iterates it, which the LinkedList iterator rejects with
     * ConcurrentModificationException.
     */
    private List<DataUpdateListener> listeners = new LinkedList<DataUpdateListener>();
    
    /**
     * Local store that every result handler reads from and writes to; set once by the constructor
     * and never replaced.
     */
    private DataSource mDataSource = null;
    
    private YNoteApplication yNote = null;
    
    /**
     * Tracks tasks started in the background through executeTask, plus NOS uploads, so that
     * stopAll and stopTask can cancel them.
     */
    private RequestManager mManager = null;
    
    /**
     * Supplies the extra URS and device parameters appended to every login request and counts
     * push-binding attempts and failures.
     */
    private LogRecorder mLogRecorder = null;
    
    /**
     * Message codes that mHandler maps onto the three PushResourceListener callbacks; any other
     * code is dropped by the default branch.
     */
    private static final int MESSAGE_RESOURCE_PROGRESS = 1;
    private static final int MESSAGE_RESOURCE_SUCCEED = 2;
    private static final int MESSAGE_RESOURCE_FAILED = 3;

    /**
     * Bundle keys carrying the resource id and the progress value from the posting methods to
     * mHandler.
     */
    private static final String sResourceId = "sResourceId";
    private static final String sProgress = "sProgress";
    
    // Limit of resources for pushing one note
    private static int LIMIT_NOTE_RESOURCE_NUM = 300;
    
    /**
     * Overwritten by every constructor call, so getInstance returns the newest manager, or null
     * before the first one is built.
     */
    private static TaskManager mInstance = null;

    /**
     * The application singleton is read before the log recorder because mLogRecorder comes from
     * it; the RequestManager created here is the one stopAll and stopTask act on.
     */
    public TaskManager(DataSource datasource){
        mDataSource = datasource;
        yNote = YNoteApplication.getInstance();
        mLogRecorder = yNote.getLogRecorder();
        mManager = new RequestManager();
        mInstance = this;
    }

    /**
     * Returns the instance the constructor stored; callers must cope with null when no TaskManager
     * has been constructed yet.
     */
    public static TaskManager getInstance() {
        return mInstance;
    }
    
    /**
     * Cancels only the tasks registered with mManager: those run with async true through
     * executeTask, plus NOS uploads. Tasks started by calling execute directly, such as the SSO
     * https login, the group searches, the survey check and the default photo upload, keep
     * running.
     */
    public void stopAll(){
        mManager.stopAll();
    }
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the TaskManager and every PushResourceListener callback runs on that thread; the
     * constructing thread must already have a looper, otherwise the Handler constructor throws.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_RESOURCE_PROGRESS:
                Bundle bundle = msg.getData();
                String resourceId = bundle.getString(sResourceId);
                int progress = bundle.getInt(sProgress);
                // The listener list is read here without any lock, and register and unregister do
                // not lock it either, so changing it from another thread while a message is being
                // delivered can break this iteration.
                for (PushResourceListener prl : getPushResourceListeners()) {
                    prl.onPushResourceProgressUpdate(resourceId, progress);
                }
                break;
            case MESSAGE_RESOURCE_SUCCEED:
                String resourceIdS = msg.getData().getString(sResourceId);
                for (PushResourceListener prl : getPushResourceListeners()) {
                    prl.onPushResourceSucceed(resourceIdS);
                }
                break;
            case MESSAGE_RESOURCE_FAILED:
                String resourceIdF = msg.getData().getString(sResourceId);
                for (PushResourceListener prl : getPushResourceListeners()) {
                    prl.onPushResourceFailed(resourceIdF);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Posts the push progress of a resource to the listeners on the handler's thread.
     */
    public void onPushResourceProgressUpdate(String resourceId,
            int resourceProgress) {
        // Packs the id and progress into a pooled Message so the listeners run on the handler
        // thread instead of the upload thread that reports progress; this call returns at once and
        // delivery happens later.
        Message msg = mHandler.obtainMessage(MESSAGE_RESOURCE_PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putString(sResourceId, resourceId);
        bundle.putInt(sProgress, resourceProgress);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Posts a succeeded resource push to the listeners on the handler's thread.
     */
    public void onPushResourceSucceed(String localId) {
        // Sent from the NOS success callback in nosUploadResource; listeners receive only the
        // resource id.
        Message msg = mHandler.obtainMessage(MESSAGE_RESOURCE_SUCCEED); 
        Bundle bundle = new Bundle();
        bundle.putString(sResourceId, localId);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Posts a failed resource push to the listeners on the handler's thread.
     */
    public void onPushResourceFailed(String localId) {
        // Sent from the NOS failure callback; like the success message it carries only the
        // resource id.
        Message msg = mHandler.obtainMessage(MESSAGE_RESOURCE_FAILED); 
        Bundle bundle = new Bundle();
        bundle.putString(sResourceId, localId);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Register listener for pushing resource
     * 
     * @param listener
     */
    public void registerPushResourceListener(PushResourceListener listener) {
        // Duplicates are not filtered, so a listener added twice receives every callback twice and
        // needs two removals.
        mPushResourceListeners.add(listener);
    }
    
    /**
     * Remove listener for pushing resource
     * 
     * @param listener
     */
    public void unRegistPushResourceListener(PushResourceListener listener) {
        // Removes one occurrence; a listener that was never registered is ignored.
        mPushResourceListeners.remove(listener);
    }

    /**
     * Returns the live list itself, not a copy, so the handler sees registrations immediately.
     */
    private List<PushResourceListener> getPushResourceListeners() {
        return mPushResourceListeners;
    }

    /**
     * Form-encodes a query value: "a b&c" becomes "a+b%26c". Null comes back as null, which
     * String.format later writes as the text "null"; if UTF-8 encoding throws, the raw value is
     * returned, though UTF-8 is a charset every Java platform must support.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    //Listener to update when uploading or down loading
    private List<PushResourceListener> mPushResourceListeners = new LinkedList<PushResourceListener>();
    
    /**
     * Task to verify the password user given
     * 
     * @param password
     */
    public void verifyURSUserPassword(String password) {
        // Runs the password login in verify-only mode for the stored user name, with no
        // verification code and no device parameters; the outcome arrives under code 44 rather
        // than 11.
        loginWithHttps(yNote.getUserName(), password, null, true, false);
    }

    

    /**
     * Task to log in with user name and password over https; if that fails,
     * the login is retried with RSA-encrypted parameters.
     * 
     * @param userName
     * @param passWord
     * @param vCode
     *            verification code, may be empty
     * @param justVerify
     *            just check the user's username and password
     * @param isModifyLoginStatus
     */
    public void loginWithHttps(final String userName, final String passWord,
            final String vCode, final boolean justVerify,
            final boolean isModifyLoginStatus) {
        // The verification code is passed to constructRequestUrl as an extra name/value pair only
        // when it is non-empty.
        Object[] extraArgs = null;
        if (!TextUtils.isEmpty(vCode)) {
            extraArgs = new Object[] { "vcode", vCode };
        }

        String urlTemplate;
        // Verify-only mode uses the login endpoint with cf=1, a full login the verify/check
        // endpoint with cf=7; both take the user name and password through the two %s
        // placeholders.
        if (justVerify) {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=urstoken&cf=1&show=true&username=%s&password=%s",
                            extraArgs, true);
        } else {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/urs/verify/check?app=android&product=YNOTE&tp=urstoken&cf=7&show=true&username=%s&password=%s",
                            extraArgs, true);
        }

        // Token and cookie are requested only for a full login; verify-only callers need nothing
        // beyond the yes or no answer.
        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isRequestCookie;
        if (justVerify) {
            isRequestCookie = false;
        } else {
            isRequestCookie = true;
        }

        // Password logins record mode 0; the SSO methods record the caller's mode instead.
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(0);

        String requestUrl = String.format(urlTemplate,
                encodeQueryValue(userName), encodeQueryValue(passWord));
        // The URS parameter is always sent; the device parameter is appended only when
        // isModifyLoginStatus is true, which is how callers mark a login that changes the login
        // state.
        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }

        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl,
                true, null, extraParam, isRequestToken, isRequestCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "loginWithHttps succeed");
                // A full login copies the user id, the user name and the two YNote cookies into
                // loginResult and reports code 11; verify-only reports code 44 with no payload.
                if (!justVerify) {
                    loginResult.setUserId(result.getUserId());
                    loginResult.setUserName(result.getUserName());
                    loginResult.setYNotePC(result.getPersistCookie());
                    loginResult.setYNoteSession(result.getSessionCookie());
                    updateResult(11,
                            loginResult, true);
                } else {
                    updateResult(44,
                            null, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "loginWithHttps failed");
                // Only a ServerException during a full login is final. Any other failure, and
                // every failure in verify-only mode, retries through prepareForLoginWithHttpHead,
                // which sends the credentials RSA-encrypted in the body instead of in the URL.
                if (!justVerify && e instanceof ServerException) {
                    updateResult(11,
                            new RemoteErrorData(e), false);
                } else {
                    prepareForLoginWithHttpHead(userName, passWord, vCode,
                            justVerify, isModifyLoginStatus);
                }
            }
        };
        // Runs in the background and is tracked by mManager, so stopAll cancels a pending login.
        executeTask(true, task);
    }

    /**
     * First step of the fallback login: requests an rp response whose pc and pci values
     * loginWithHttpHead needs. loginResult temporarily holds pc and pci in its persist- and
     * session-cookie fields to carry them to the next step; the YNote cookies set on success are
     * separate fields.
     */
    private void prepareForLoginWithHttpHead(final String userName,
            final String passWord, final String vCode,
            final boolean justVerify, final boolean isModifyLoginStatus) {
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(0);

        // Fills the template's single placeholder with urstoken; al=rsa asks for the key used to
        // encrypt the credentials.
        String requestUrl = String
                .format(NetworkUtils
                        .constructRequestUrl(
                                "login/acc/rp?app=android&product=YNOTE&tp=%s&al=rsa",
                                false), "urstoken");

        AccountServerRpTask task = new AccountServerRpTask(requestUrl) {
            @Override
            protected void onSucceed(AccountServerRpResult result) {
                L.d(this, "prepareForLoginWithHttpHead onSucceed");
                loginResult.setPersistCookie(result.getPc());
                loginResult.setSessionCookie(result.getPci());
                // The chain continues only on success, with the same justVerify and
                // isModifyLoginStatus flags.
                loginWithHttpHead(userName, passWord, vCode, loginResult,
                        justVerify, isModifyLoginStatus);
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "prepareForLoginWithHttpHead onFailed");
                // A failure here ends the login: code 11 for a full login, code 44 for
                // verify-only, in both cases with the error attached.
                if (!justVerify) {
                    updateResult(11,
                            new RemoteErrorData(e), false);
                } else {
                    updateResult(44,
                            new RemoteErrorData(e), false);
                }
            }
        };
        executeTask(true, task);
    }

    /**
     * Second step of the fallback: the credentials travel as an RSA-encrypted, hex-encoded body
     * and the URL carries pci to identify the key. Both pc and pci from the rp step must be
     * non-null because their bytes are read directly.
     */
    private void loginWithHttpHead(final String userName,
            final String passWord, final String vCode,
            final LoginResult loginResult, final boolean justVerify,
            final boolean isModifyLoginStatus) {
        String pci = loginResult.getSessionCookie();
        String pc = loginResult.getPersistCookie();
        // Both stay null if the UTF-8 conversion throws; every Java platform must support UTF-8,
        // so that branch is not expected to run.
        String requestUrl = null;
        String loginParams = null;

        Object[] extraArgs = null;
        if (!TextUtils.isEmpty(vCode)) {
            extraArgs = new Object[] { "vcode", vCode };
        }

        // Same endpoint choice as loginWithHttps, but the URL carries pci instead of the user name
        // and password, and a full login adds vpc=true.
        String urlTemplate;
        if (justVerify) {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=urstoken&cf=1&show=true&pci=%s",
                            extraArgs, false);
        } else {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/urs/verify/check?app=android&product=YNOTE&tp=urstoken&cf=7&show=true&pci=%s&vpc=true",
                            extraArgs, false);
        }

        // As in loginWithHttps, token and cookie are requested only for a full login.
        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isReqeustCookie;
        if (justVerify) {
            isReqeustCookie = false;
        } else {
            isReqeustCookie = true;
        }

        // the login parameters are RSA-encrypted with the key from the rp request
        try {
            // The plain text for user u and password p is "username=u&password=p", built without
            // URL encoding; its UTF-8 bytes are encrypted with the key hex-decoded from pc, and
            // the cipher bytes are hex-encoded to form the request body.
            loginParams = String.format("username=%s&password=%s", userName,
                    passWord);
            byte[] rsaResult = EncryptUtils.rsaEncrypt(loginParams
                    .getBytes("UTF-8"), EncryptUtils.hexDecode(pc
                    .getBytes("UTF-8")));
            loginParams = new String(EncryptUtils.hexEncode(rsaResult), "UTF-8");
            // pci is URL-encoded into the template's single placeholder.
            requestUrl = String.format(urlTemplate, URLEncoder.encode(pci,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Same extra parameters as the first attempt: URS always, device only when the login
        // changes the login state.
        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }

        // Unlike the first attempt, the encrypted loginParams is passed as the request content.
        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl,
                true, loginParams, extraParam, isRequestToken, isReqeustCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "loginWithHttpHead onSucceed");
                // Success is reported exactly as in loginWithHttps: code 11 with the filled
                // loginResult, or code 44 with no payload.
                if (!justVerify) {
                    loginResult.setUserId(result.getUserId());
                    loginResult.setUserName(result.getUserName());
                    loginResult.setYNotePC(result.getPersistCookie());
                    loginResult.setYNoteSession(result.getSessionCookie());
                    updateResult(11,
                           loginResult, true);
                } else {
                    updateResult(44,
                            null, true);

                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "loginWithHttpHead onFailed");
                // No further fallback exists: failures go straight to code 11 or 44 with the
                // error.
                if (!justVerify) {
                    updateResult(11,
                            new RemoteErrorData(e), false);
                } else {
                    updateResult(44,
                            new RemoteErrorData(e), false);
                }
            }
        };
        executeTask(true, task);
    }
    
    /**
     * Task to login with SSO
     * 
     * @param accessToken
     * @param refreshToken 
     * @param expiresIn
     * @param openId 
     * @param loginMode 
     */
    public void ssoLoginWithHttps(final String accessToken, final String refreshToken,
            final String expiresIn, final String openId, final int loginMode,
            final boolean justVerify, final boolean isModifyLoginStatus) {

        // Verify-only and full SSO login differ only in cf (1 versus 7); both templates take the
        // account kind and the access token.
        String tempUrl;
        if (justVerify) {
            tempUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=1&f=1&show=true&acc=%s&access_token=%s",
                            true);
        } else {
            tempUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=7&f=1&show=true&acc=%s&access_token=%s",
                            true);
        }

        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isRequestCookie;
        if (justVerify) {
            isRequestCookie = false;
        } else {
            isRequestCookie = true;
        }

        // Maps the login mode to the acc value; a mode outside these five leaves accParam null,
        // which String.format writes as "null".
        String accParam = null;
        if (loginMode == LoginResult.MODE_SINA) {
            accParam = "tsina";
        } else if(loginMode == LoginResult.MODE_QQ_CQQ){
            accParam = "cqq";
        } else if(loginMode == LoginResult.MODE_QQ_WEIBO){
            accParam = "wqq";
        } else if (loginMode == LoginResult.MODE_WX) {
            accParam = "weixin";
        } else if (loginMode == LoginResult.MODE_ZTE) {
            accParam = "zte";
        }
        // The result object carries the caller's mode from the start so every success path can
        // report it.
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(loginMode);

        // Only the access token is URL-encoded; accParam is one of the fixed words above.
        String requestUrl = String.format(tempUrl, accParam,
                encodeQueryValue(accessToken));

        // these login modes also need the open id
        if (loginMode == LoginResult.MODE_QQ_CQQ
                || loginMode == LoginResult.MODE_QQ_WEIBO
                || loginMode == LoginResult.MODE_WX
                || loginMode == LoginResult.MODE_ZTE) {
            // MODE_QQ_CQQ, MODE_QQ_WEIBO, MODE_WX and MODE_ZTE also send the URL-encoded open id;
            // MODE_SINA sends only the token.
            try {
                requestUrl += "&opid=" + URLEncoder.encode(openId, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } 
        // WeChat special
        if (loginMode == LoginResult.MODE_WX && refreshToken != null) {
            // The refresh token and app key are added only for MODE_WX and only when a refresh
            // token was supplied.
            requestUrl += "&refresh_token=" + encodeQueryValue(refreshToken);
            requestUrl += "&appid=" + WXUtils.APP_KEY;
        }
        
        // Device parameters are appended only when the login should change the login state.
        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }
        
        // The second argument is false here, where the other login tasks pass true, and no login
        // parameters are sent in the body.
        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl, false, null, extraParam, isRequestToken, isRequestCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "ssologinWithHttps succeed");
                // Success stores the server's user id, name and cookies together with the caller's
                // token, expiry, mode and open id, then reports code 24.
                loginResult.setUserId(result.getUserId());
                loginResult.setUserName(result.getUserName());
                loginResult.setYNotePC(result.getPersistCookie());
                loginResult.setYNoteSession(result.getSessionCookie());
                loginResult.setAccessToken(accessToken);
                loginResult.setExpiresIn(expiresIn);
                loginResult.setLoginMode(loginMode);
                loginResult.setOpenId(openId);
                updateResult(
                        24,
                        loginResult, true);
            }
            
            @Override
            protected void onFailed(Exception e) {
                L.d(this, "ssologinWithHttps failed");
                // modes 5 and 7 have no fallback and report the failure directly
                if (loginMode != LoginResult.MODE_WX
                        && loginMode != LoginResult.MODE_ZTE) {
                    ssoPrepareForLoginWithHttpHead(accessToken, refreshToken, expiresIn, openId,
                            loginMode, justVerify, isModifyLoginStatus);
                } else {
                    updateResult(
                            24,
                            new RemoteErrorData(e), false);
                }
            }
        };
        // Started with execute instead of executeTask, so mManager does not track it and stopAll
        // does not cancel it.
        task.execute();
    }
    
    /**
     * Fallback for SSO logins, shaped like prepareForLoginWithHttpHead but with tp=tpac: pc and
     * pci from the rp response ride in loginResult to ssoLoginWithHttpHead. A failure ends the
     * login with code 24, in verify-only mode as well.
     */
    public void ssoPrepareForLoginWithHttpHead(final String accessToken, final String refreshToken,
            final String expiresIn, final String openId, final int loginMode, final boolean justVerify, final boolean isModifyLoginStatus) {
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(loginMode);
        
        String requestUrl = String
                .format(NetworkUtils
                        .constructRequestUrl(
                                "login/acc/rp?app=android&product=YNOTE&tp=tpac&al=rsa",
                                false), "urstoken");
        
        AccountServerRpTask task = new AccountServerRpTask(requestUrl) {
            @Override
            protected void onSucceed(AccountServerRpResult result) {
                L.d(this, "onSucceed");
                loginResult.setPersistCookie(result.getPc());
                loginResult.setSessionCookie(result.getPci());
                ssoLoginWithHttpHead(accessToken, refreshToken, expiresIn, openId,
                        loginMode, loginResult, justVerify, isModifyLoginStatus);
            }
            
            @Override
            protected void onFailed(Exception e) {
                L.d(this, "onFailed");
                updateResult
                        (24,
                            new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }
    
    /**
     * Sends the SSO credentials RSA-encrypted in the body, identified by pci in the URL, and
     * reports the outcome under code 24 in both verify-only and full modes.
     */
    public void ssoLoginWithHttpHead(final String accessToken, final String refreshToken, final String expiresIn,final String openId,
            final int loginMode, final LoginResult loginResult, final boolean justVerify,
            final boolean isModifyLoginStatus) {
        String tmpUrl;
        if (justVerify) {
            tmpUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=1&f=1&show=true&acc=%s&pci=%s",
                            false);
        } else {
            tmpUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=7&f=1&show=true&acc=%s&pci=%s",
                            false);
        }
        
        // As in the other login methods, token and cookie are requested only when justVerify is
        // false.
        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isRequestCookie;
        if (justVerify) {
            isRequestCookie = false;
        } else {
            isRequestCookie = true;
        }
        
        // Same acc mapping as ssoLoginWithHttps except that MODE_ZTE has no branch, so that mode
        // would send acc=null.
        String accParam = null;
        if (loginMode == LoginResult.MODE_SINA) {
            accParam = "tsina";
        } else if(loginMode == LoginResult.MODE_QQ_CQQ){
            accParam = "cqq";
        } else if(loginMode == LoginResult.MODE_QQ_WEIBO){
            accParam = "wqq";
        } else if (loginMode == LoginResult.MODE_WX) {
            accParam = "weixin";
        }
        
        String pci = loginResult.getSessionCookie();
        String pc = loginResult.getPersistCookie();
        String requestUrl = null;
        String loginParams = null;
        
        try {
            // Builds the plain credential string per mode: MODE_SINA sends only the token,
            // MODE_QQ_CQQ and MODE_QQ_WEIBO add the open id, MODE_WX adds the refresh token and
            // app key as well. It is then encrypted and hex-encoded exactly like the password in
            // loginWithHttpHead.
            String param = null;
            if (loginMode == LoginResult.MODE_SINA) {
                param = String.format("access_token=%s", accessToken);
            } else if (loginMode == LoginResult.MODE_QQ_CQQ) {
                param = String.format("access_token=%s&opid=%s",
                        accessToken, openId);
            } else if (loginMode == LoginResult.MODE_QQ_WEIBO) {
                param = String.format("access_token=%s&opid=%s",
                        accessToken, openId);
            } else if (loginMode == LoginResult.MODE_WX) {
                param = String.format("access_token=%s&opid=%s&refresh_token=%s&appid=%s",
                        accessToken, openId, refreshToken, WXUtils.APP_KEY);
            }
            loginParams = param;
            byte[] rsaResult = EncryptUtils.rsaEncrypt(loginParams
                    .getBytes("UTF-8"), EncryptUtils.hexDecode(pc
                    .getBytes("UTF-8")));
            loginParams = new String(EncryptUtils.hexEncode(rsaResult),
                    "UTF-8");
            // acc and the URL-encoded pci fill the two placeholders.
            requestUrl = String.format(tmpUrl, accParam,
                    URLEncoder.encode(pci, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }
        
        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl, true,
                loginParams, extraParam, isRequestToken, isRequestCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "ssoLoginWithHttpHead onSucceed");
                // Mode, tokens and open id are written onto the same loginResult that carried pc
                // and pci from the rp step.
                loginResult.setLoginMode(loginMode);
                loginResult.setUserId(result.getUserId());
                loginResult.setUserName(result.getUserName());
                loginResult.setYNotePC(result.getPersistCookie());
                loginResult.setYNoteSession(result.getSessionCookie());
                loginResult.setAccessToken(accessToken);
                loginResult.setExpiresIn(expiresIn);
                loginResult.setOpenId(openId);
                updateResult(
                        24,
                        loginResult, true);
            }

            @Override
            protected void onFailed(Exception e) {
                // No further retry; the error goes to code 24.
                L.d(this, "ssoLoginWithHttpHead onFailed");
                updateResult(24,
                        new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }

    

    /**
     * Reports the update check under code 26. Building CheckUpdateTask can throw
     * NameNotFoundException; that case is reported synchronously on the caller's thread with the
     * exception wrapped in RemoteErrorData.
     */
    public void checkUpdate() {
        try {
            CheckUpdateTask checkUpdateTask = new CheckUpdateTask() {
                @Override
                public void onSucceed(UpdateCheckResult result) {
                    updateResult(26,
                            result, true);
                }

                @Override
                protected void onFailed(Exception e) {
                    updateResult(26,
                            new RemoteErrorData(e), false);
                }
            };
            executeTask(true, checkUpdateTask);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(this, "Faild to check version update.", e);
            updateResult(26,
                    new RemoteErrorData(e), false);
        }
    }

    /**
     * Fetches the server user meta without saving it and reports it, or the error, under code 13;
     * async chooses a background run or an inline one.
     */
    public void pullUserMeta(boolean async) {
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
            @Override
            public void onSucceed(UserMeta userMeta) {
                updateResult(13,
                        userMeta, true);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(13,
                        new RemoteErrorData(e), false);
            }
        };
        executeTask(async, getUserMetaTask);
    }

    /**
     * Refreshes the stored user meta from the server and reports code 125. Nothing is saved or
     * reported if the user has logged out by the time the response arrives, and failures are
     * silent.
     */
    public void updateUserMeta(boolean async) {
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
            @Override
            public void onSucceed(UserMeta userMeta) {
                if (yNote.isLogin()) {
                    UserMeta localData = mDataSource.getUserMeta();
                    if (localData != null) {
                        // The locally kept last sync time is copied onto the server copy so the
                        // overwrite below does not lose it.
                        userMeta.setLastSynceTime(localData.getLastSynceTime());
                    }
                    mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                    updateResult(125,
                            userMeta, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
            }
        };
        executeTask(async, getUserMetaTask);
    }

    /*
     * Task Manager, runs the note, password and resource tasks and reports
     * their results through updateResult.
     */
    public void hasNotePassword() {
        // A locally stored password answers true at once; with no local password and no network
        // the answer is false; otherwise the server meta is checked and a password found there is
        // saved locally and reported as true. All outcomes use code 43. The stored user meta must
        // exist, since its password is read without a null check.
        boolean hasPassword = !TextUtils.isEmpty(mDataSource.getUserMeta().getPassword());
        if (!hasPassword && yNote.isNetworkAvailable()) {
            final UserMeta userMeta = mDataSource.getUserMeta();
            // check if set in server
            GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
                @Override
                public void onSucceed(UserMeta result) {
                    String password = result.getPassword();
                    if (!TextUtils.isEmpty(password)) {
                        userMeta.setPassword(password);
                        mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                        updateResult(43, null, true);
                    } else {
                        updateResult(43, null, false);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    updateResult(43, new RemoteErrorData(e), false);
                }
            };
            executeTask(true, getUserMetaTask);
        } else {
            updateResult(43, null, hasPassword);
        }
    }

    /**
     * Both passwords are hashed with encryptNotePassword before sending, so only hashes leave the
     * device; an empty password hashes to the empty string. On success the new hash becomes the
     * local password, and code 40 reports either outcome.
     */
    public void setNotePassword(String oldPassword, String newPassword) {
        final String encryptedOldPassword = encryptNotePassword(oldPassword);
        final String encryptedNewPassword = encryptNotePassword(newPassword);
        ManageNotePasswordTask task = new ManageNotePasswordTask(
                encryptedOldPassword, encryptedNewPassword) {

            @Override
            protected void onSucceed(Boolean result) {
                UserMeta userMeta = mDataSource.getUserMeta();
                userMeta.setPassword(encryptedNewPassword);
                mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(),
                        userMeta);
                updateResult(40, null, true);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(40, new RemoteErrorData(e), false);
            }

        };
        executeTask(true, task);
    }

    /**
     * Changes the password without knowing the old one: the server user meta is fetched first and
     * its stored hash is sent as the old password, followed by the new hash. Either failure
     * reports code 40 with the error; success saves the new hash locally.
     */
    public void resetNotePassword(final String newPassword) {
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
            @Override
            protected void onSucceed(UserMeta result) {
                final String encryptedNewPassword = encryptNotePassword(newPassword);
                ManageNotePasswordTask task = new ManageNotePasswordTask(result.getPassword(),
                        encryptedNewPassword) {
                    @Override
                    protected void onSucceed(Boolean result) {
                        UserMeta userMeta = mDataSource.getUserMeta();
                        userMeta.setPassword(encryptedNewPassword);
                        mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                        updateResult(40, null, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        updateResult(40, new RemoteErrorData(e), false);
                    }
                };
                executeTask(true, task);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(40, new RemoteErrorData(e), false);
            }
        };
        executeTask(true, getUserMetaTask);
    }

    /**
     * Hashes the input and compares it with the local hash. A mismatch with network available
     * refetches the server hash, saves it locally and compares again, so a password changed on
     * another device is still accepted. A failed fetch reports false; all outcomes use code 41
     * with no payload.
     */
    public void verifyNotePassword(String inputPassword) {
        final UserMeta userMeta = mDataSource.getUserMeta();
        final String encryptedInputPassword = encryptNotePassword(inputPassword);
        // encryptNotePassword never returns null, so equals has a non-null receiver; userMeta
        // itself must exist because getPassword is called on it.
        boolean isTrue = encryptedInputPassword.equals(userMeta.getPassword());
        if (!isTrue && yNote.isNetworkAvailable()) {
            GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
                @Override
                protected void onSucceed(UserMeta result) {
                    userMeta.setPassword(result.getPassword());
                    mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                    if (encryptedInputPassword.equals(userMeta.getPassword())) {
                        updateResult(41, null, true);
                    } else {
                        updateResult(41, null, false);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    updateResult(41, null, false);
                }
            };
            executeTask(true, getUserMetaTask);
        } else {
            updateResult(41, null, isTrue);
        }
    }

    /**
     * Returns the empty string for null or empty input. Otherwise an MD5 of the lower-cased user
     * id wrapped in fixed text and a fixed prefix plus an MD5 of the password with fixed text are
     * joined, wrapped in fixed text again and hashed, so one password yields different hashes for
     * different users but the same hash whatever the case of the user id.
     */
    private String encryptNotePassword(String password) {
        String ret = "";
        if (!TextUtils.isEmpty(password)) {
            String userIdEncrypted = (EncryptUtils.md5Digest("#$$#"
                    + yNote.getUserId_2().toLowerCase() + "$##$"));
            String passEncrypted = "dfcc"
                    + (EncryptUtils.md5Digest("Ym13_" + password));
            ret = EncryptUtils.md5Digest("c" + userIdEncrypted
                    + passEncrypted + "baf");
        }
        return ret;
    }

    /**
     * Turns a failed synchronous run into a thrown exception; async runs never throw here because
     * their result is not known yet. Callers use it right after executeTask(false, ...).
     */
    private <Params, Progress, Result> void checkTaskResult(boolean async,
                                                            AsyncTaskWithExecuteResult<Params, Progress, Result> task) throws Exception {
        if (!task.isSucceed() && !async)
            throw task.getException();
    }

    /**
     * Same rule for BaseHttpRequest tasks.
     */
    private <T> void checkTaskResult(boolean async, BaseHttpRequest<T> task) throws Exception {
        if (!task.isSucceed() && !async)
            throw task.getException();
    }

    /**
     * Refreshes one note's meta from the server and removes cached content if the file changed,
     * without downloading anything. Code 14 is reported only for async runs; a synchronous failure
     * reports code 28. Metas with version 0 or below are skipped and nothing at all is reported.
     */
    public void refreshYDocMeta(final NoteMeta noteMeta, final boolean async) {
        final Note note = mDataSource.getNote(noteMeta);
        // With no local note content the stored content version is cleared, so no later check
        // treats the note body as current.
        if (note == null) {
            mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
        }
        if (noteMeta.getVersion() > 0) {
            GetFileMetaTask getFileMetaTask = new GetFileMetaTask(noteMeta.getNoteId(), noteMeta.getOwnerId()) {
                @Override
                public void onSucceed(YDocEntryMeta meta) {
                    NoteMeta newNoteMeta = meta.toNoteMeta();
                    newNoteMeta.setIsFavorite(noteMeta.getIsFavorite());
                    int newNoteVersion = newNoteMeta.getVersion();
                    String noteId = noteMeta.getNoteId();
                    boolean needUpdateFile = false;
                    // The remote meta wins when its version is higher, or, for a note that is not
                    // the user's own, when versions are equal but its share-state time is later.
                    // Example: not mine, both at version 3, share times 100 locally and 200
                    // remotely, so the remote meta is taken.
                    if (newNoteVersion > noteMeta.getVersion() ||
                            (!noteMeta.isMyData() && newNoteVersion == noteMeta.getVersion() &&
                                    newNoteMeta.getShareStateTime() > noteMeta.getShareStateTime())) {
                        // A local move that has not been pushed keeps its notebook.
                        if (noteMeta.isMoved()) {
                            newNoteMeta.setNoteBook(noteMeta.getNoteBook());
                        }
                        // Unpushed local meta edits are merged into the remote meta: a non-empty
                        // local title wins, and the later modify time is kept, e.g. local 2000
                        // against remote 1500 keeps 2000.
                        if (noteMeta.isMetaDirty()) {
                            if (!TextUtils.isEmpty(noteMeta.getTitle())) {
                                newNoteMeta.setTitle(noteMeta.getTitle());
                            }
                            long localModifyTime = noteMeta.getModifyTime();
                            long remoteModifyTime = newNoteMeta.getModifyTime();
                            newNoteMeta.setModifyTime(localModifyTime > remoteModifyTime ? localModifyTime
                                    : remoteModifyTime);
                            if (TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionId(noteMeta.getTransactionId());
                            }
                            // Only when some transaction id exists does the transaction time
                            // follow the merged modify time; the local id is used when the remote
                            // meta has none.
                            if (!TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionTime(newNoteMeta
                                        .getModifyTime());
                            }
                            // merge local and remote tags
                            Tag.TagAccessor tagAccessor = mDataSource.getTagAccessor();
                            List<Tag> localTags = tagAccessor.getTagsByNoteId(noteMeta.getNoteId());
                            // Tag merge: with no local tags the remote tags stay; with local tags
                            // but none remote, the local ones are used; with both, their union is
                            // stored through a HashSet, which drops duplicates and does not keep
                            // order. Example: local {a, b} and remote {b, c} give {a, b, c}.
                            if (!localTags.isEmpty()) {
                                String[] localTagIds = new String[localTags.size()];
                                for (int i = 0; i < localTags.size(); i++) {
                                    localTagIds[i] = localTags.get(i).getId();
                                }
                                String[] remoteTagIds = newNoteMeta.getTags();
                                if (remoteTagIds != null && remoteTagIds.length >= 1) {
                                    Set<String> tags = new HashSet<>();
                                    for (String tag : localTagIds) {
                                        tags.add(tag);
                                    }
                                    for (String tag : remoteTagIds) {
                                        tags.add(tag);
                                    }
                                    String[] array = new String[tags.size()];
                                    tags.toArray(array);
                                    newNoteMeta.setTags(array);
                                } else {
                                    newNoteMeta.setTags(localTagIds);
                                }
                            }
                            // A higher remote version keeps the note encrypted if either side is;
                            // otherwise, which here means equal versions on the share-time branch,
                            // the local encryption flag and background id are kept.
                            if (noteMeta.getVersion() < newNoteMeta
                                    .getVersion()) {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted()
                                        || newNoteMeta.isEncrypted());
                            } else {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted());
                                newNoteMeta.setBackgroundId(noteMeta
                                        .getBackgroundId());
                            }
                            // The merged meta stays dirty so the local edits are still pushed
                            // later.
                            newNoteMeta.setMetaDirty(true);
                        }
                        mDataSource.insertOrUpdateNoteMeta(newNoteMeta);

                        // needUpdateFile is still false at this point, so the result is just
                        // whether the checksums differ.
                        if (needUpdateFile
                                || !TextUtils.equals(newNoteMeta.getChecksum(),
                                noteMeta.getChecksum())) {
                            needUpdateFile = true;
                        } else {
                            needUpdateFile = false;
                        }
                    } else {
                        // No newer meta: async callers get code 14 with a null payload and the
                        // method stops; needUpdateFile is always false here.
                        if (async && !needUpdateFile) {
                            updateResult(14, null, true);
                            return;
                        }
                        // Sync callers continue with the local meta, so only the content-version
                        // step below runs.
                        newNoteMeta = noteMeta;
                    }
                    // A changed file makes cached copies stale: for image entries the snippet and
                    // thumbnail are deleted, the cached note file is deleted, and the content
                    // version is cleared so the body is downloaded again on the next pull.
                    if (needUpdateFile) {
                        if (FileUtils.isImage(noteMeta.getTitle())) {
                            String snippetPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(
                                    YDocImageFileUtil.genSnippetRelativePath(noteMeta));
                            String thumbPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(
                                    YDocImageFileUtil.genThumbnailRelativePath(noteMeta));
                            FileUtils.deleteFile(snippetPath);
                            FileUtils.deleteFile(thumbPath);
                        }
                        if (note != null) {
                            String path = note.getAbslutePath();
                            FileUtils.deleteFile(path);
                        }
                        mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
                    } else {
                        // Unchanged file: an existing cached copy is marked current with the
                        // remote version.
                        if (FileUtils.exist(mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath()))) {
                            mDataSource.updateNoteContentVersion(noteId, newNoteVersion);
                        }
                    }
                    // Sync callers get no success report from this method.
                    if (async) {
                        updateResult(14, newNoteMeta, true);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    // When a note shared to the user no longer exists on the server, its local
                    // copy is deleted before the failure is reported.
                    if (noteMeta != null && !noteMeta.isMyData() && ServerExceptionUtils.isSharedEntryNotExist(e)) {
                        mDataSource.deleteNote(noteMeta);
                    }
                    if (async) {
                        updateResult(14, new RemoteErrorData(e), false);
                    } else {
                        updateResult(28, null, false);
                    }

                }
            };
            executeTask(async, getFileMetaTask);
        }
    }

    /**
     * Like refreshYDocMeta, but it also decides whether the note body must be downloaded and calls
     * pullNote for it. A run that needs no download reports code 14 with the meta in both sync and
     * async mode.
     */
    public void pullNoteIfNeed(final NoteMeta noteMeta, final boolean async) {
        Note note = mDataSource.getNote(noteMeta);
        if (note == null) {
            mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
        }
        if (noteMeta.getVersion() > 0) {
            GetFileMetaTask getFileMetaTask = new GetFileMetaTask(noteMeta.getNoteId(), noteMeta.getOwnerId()) {
                @Override
                public void onSucceed(YDocEntryMeta meta) {
                    NoteMeta newNoteMeta = meta.toNoteMeta();
                    newNoteMeta.setIsFavorite(noteMeta.getIsFavorite());
                    int newNoteVersion = newNoteMeta.getVersion();
                    int localNoteVersion = noteMeta.getVersion();
                    String noteId = noteMeta.getNoteId();
                    boolean needUpdateFile = false;
                    // The body must be fetched when no cached file exists or when the meta version
                    // is newer than the stored content version. Example: meta version 5 with
                    // content version 4 forces a download even if the server meta is unchanged.
                    if (!FileUtils.exist(mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath()))
                            || localNoteVersion > mDataSource.getNoteContentVersion(noteId)) {
                        needUpdateFile = true;
                    } else {
                        needUpdateFile = false;
                    }
                    if (newNoteVersion > localNoteVersion ||
                            (!noteMeta.isMyData() && newNoteVersion == localNoteVersion &&
                                    newNoteMeta.getShareStateTime() > noteMeta.getShareStateTime())) {
                        if (noteMeta.isMoved()) {
                            newNoteMeta.setNoteBook(noteMeta.getNoteBook());
                        }
                        // The local reading position is carried over whenever the remote meta is
                        // taken.
                        newNoteMeta.setPosYPercent(noteMeta.getPosYPercent());

                        if (noteMeta.isMetaDirty()) {
                            // keep the local title and the later modify time
                            if (!TextUtils.isEmpty(noteMeta.getTitle())) {
                                newNoteMeta.setTitle(noteMeta.getTitle());
                            }
                            long localModifyTime = noteMeta.getModifyTime();
                            long remoteModifyTime = newNoteMeta.getModifyTime();
                            newNoteMeta.setModifyTime(localModifyTime > remoteModifyTime ? localModifyTime : remoteModifyTime);
                            if (TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionId(noteMeta.getTransactionId());
                            }
                            if (!TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionTime(newNoteMeta.getModifyTime());
                            }

                            // merge local and remote tags
                            Tag.TagAccessor tagAccessor = mDataSource.getTagAccessor();
                            List<Tag> localTags = tagAccessor.getTagsByNoteId(noteId);
                            if (!localTags.isEmpty()) {
                                String[] localTagIds = new String[localTags.size()];
                                for (int i = 0; i < localTags.size(); i++) {
                                    localTagIds[i] = localTags.get(i).getId();
                                }
                                String[] remoteTagIds = newNoteMeta.getTags();
                                if (remoteTagIds != null && remoteTagIds.length >= 1) {
                                    Set<String> tags = new HashSet<>();
                                    for (String tag : localTagIds) {
                                        tags.add(tag);
                                    }
                                    for (String tag : remoteTagIds) {
                                        tags.add(tag);
                                    }
                                    String[] array = new String[tags.size()];
                                    tags.toArray(array);
                                    newNoteMeta.setTags(array);
                                } else {
                                    newNoteMeta.setTags(localTagIds);
                                }
                            }
                            if (localNoteVersion < newNoteVersion) {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted() || newNoteMeta.isEncrypted());
                            } else {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted());
                                newNoteMeta.setBackgroundId(noteMeta.getBackgroundId());
                            }
                            newNoteMeta.setMetaDirty(true);
                        }
                        // Saved before the download so pullNote works on the merged meta.
                        mDataSource.insertOrUpdateNoteMeta(newNoteMeta);

                        // A checksum change also forces a download; a missing or outdated cached
                        // file already set the flag above.
                        if (needUpdateFile || !TextUtils.equals(newNoteMeta.getChecksum(), noteMeta.getChecksum())) {
                            needUpdateFile = true;
                        } else {
                            needUpdateFile = false;
                        }
                    } else {
                        // Not newer and nothing to fetch: async reports code 14 with no payload
                        // and stops. When the cached file is missing, the method continues with
                        // the local meta and downloads it.
                        if (async && !needUpdateFile) {
                            updateResult(14, null, true);
                            return;
                        }
                        newNoteMeta = noteMeta;
                    }
                    if (needUpdateFile) {
                        // pullNote reports the download itself, under code 2 for async runs or 28
                        // for a sync failure; no code 14 is sent on this path.
                        pullNote(newNoteMeta, async);
                    } else {
                        if (FileUtils.exist(mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath()))) {
                            mDataSource.updateNoteContentVersion(noteId, newNoteVersion);
                        }
                        // Sent for sync runs too, unlike the corresponding step in
                        // refreshYDocMeta.
                        updateResult(14, newNoteMeta, true);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    if (async) {
                        updateResult(14, new RemoteErrorData(e), false);
                    } else {
                        updateResult(28, null, false);
                    }

                }
            };
            executeTask(async, getFileMetaTask);
        }
    }

    public void pullNote(final NoteMeta noteMeta, final boolean async) {
        final GetNoteTask getFileTask = new GetNoteTask(noteMeta) {

            @Override
            public void onSucceed(Note note) {
                if (async) {
                    updateResult(2, note, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                if (async) {
                    updateResult(2, new RemoteErrorData(e), false);
                } else {
                    updateResult(28, null, false);
                }
            }
        };
        if (noteMeta.getDomain() == 0 && noteMeta.isMyData()) {
            PullTodoTaskManager tm = PullTodoTaskManager.getTaskManager(mDataSource);
            IPullListener<List<TodoResource>> ln = new IPullListener<List<TodoResource>>() {

                @Override
                public void onSucceed(List<TodoResource> data) {
                    for (BaseResourceMeta meta : mDataSource.getResourceMetasByNoteIdAndType(
                            noteMeta.getNoteId(), 6)) {
                        if (!meta.isDirty()) {
                            meta.remove(mDataSource);
                        }
                    }
                    for (TodoResource todo : data) {
                        todo.persist(mDataSource);
                    }
                    executeTask(async, getFileTask);
                }

                @Override
                public void onProgress(List<TodoResource> data, int progress) {
                }

                @Override
                public void onFailed(List<TodoResource> data, Exception e) {
                    executeTask(async, getFileTask);
                    L.e(TaskManager.class, "pull todo failed in note : " + noteMeta.getNoteId() + ":" + noteMeta.getTitle(), e);
                }

            };
            tm.pullInNote(async, noteMeta, ln);
        } else {
            executeTask(async, getFileTask);
        }
    }

    /**
     * Runs synchronously on the calling thread: downloads the note body, then, only if that
     * succeeds, every missing resource.
     */
    public void pullCompleteNote(final NoteMeta noteMeta) {
        final GetNoteTask getFileTask = new GetNoteTask(noteMeta) {
            @Override
            public void onSucceed(Note note) {
                pullNoteResources(noteMeta);
            }
        };
        getFileTask.syncExecute();
    }

    public void pullNoteResources(final NoteMeta noteMeta) {
        List<BaseResourceMeta> resources = mDataSource.getResourceMetasByNoteId(noteMeta.getNoteId());
        for (BaseResourceMeta meta : resources) {
            if (meta.getType() != 6 && !mDataSource.existResource(meta)) {
                GetResourceTask task = new GetResourceTask(mDataSource.getResourcePath(meta), meta, 0, 0);
                task.syncExecute();
            }
        }
    }

    /**
     * Clears the encrypted flag on every encrypted notebook and note in one transaction. If any
     * write throws, the exception is only printed and setTransactionSuccessful is skipped, so
     * under the begin/mark/end transaction contract none of the flags are committed.
     */
    public void removeMetasPassword() {
        NoteBook[] notebookMetas = mDataSource.listEncryptedNoteBooksAsArray();
        NoteMeta[] noteMetas = mDataSource.listAllEncryptedNotesAsArray();

        mDataSource.beginTransaction();
        try {
            for (NoteBook nbMeta : notebookMetas) {
                nbMeta.setEncrypted(false);
                mDataSource.insertOrUpdateNoteBookMeta(nbMeta);
            }
            for (NoteMeta noteMeta : noteMetas) {
                noteMeta.setEncrypted(false);
                mDataSource.insertOrUpdateNoteMeta(noteMeta);
            }
            mDataSource.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDataSource.endTransaction();
        }

    }

    /**
     * Handles only a ServerException with TRANSMISSION_NOT_EXIST: the stale transmit id is cleared
     * and saved, a new one is requested synchronously for fileSize bytes, and on success it is
     * saved and true returned. Every other case returns false; if the new request fails, the meta
     * keeps an empty id, so the next upload opens a fresh transmission.
     */
    private boolean checkAndhandleIfTransmissionNotExist(BaseResourceMeta meta, long fileSize, Exception e) {
        if (e != null & e instanceof ServerException) {
            ServerException se = (ServerException) e;
            if (se.getErrorCode() == ServerException.ERROR_CODE.TRANSMISSION_NOT_EXIST) {
                // Saving the cleared id first means a crash between the two requests does not
                // leave the dead id behind.
                meta.setTransmitId("");
                mDataSource.insertOrUpdateResourceMeta(meta);
                // request a new transmit id for the upload
                GetYDocUploadTransmitTask getTransimitTask = new GetYDocUploadTransmitTask(fileSize);
                String transmitId = getTransimitTask.syncExecute();
                if (getTransimitTask.isSucceed() && !TextUtils.isEmpty(transmitId)) {
                    meta.setTransmitId(transmitId);
                    mDataSource.insertOrUpdateResourceMeta(meta);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resumable upload of one resource file followed by its meta. Without a transmit id a
     * transmission is opened and the whole file sent; with one, the server's range decides whether
     * to resume or go straight to the meta. shareKey and fileId select the shared-file variant.
     * Returns false when no transmission could be set up or the data upload failed; a failed meta
     * update throws.
     */
    private boolean uploadResource(BaseResourceMeta resourceMeta, String sessionId,
                                  String resourceShareKey, String resourceFileId, MultipartUploadListener listener) throws Exception {
    	AbstractResource<? extends IResourceMeta> resource = mDataSource.getResource(resourceMeta);
        String transmitId = resourceMeta.getTransmitId();
        YDocUploadDataTask upload = null;
        String resourcePath = null;
        long resourceLength = 0;
        // A missing resource or file leaves length 0 and a null path for the transmission request.
        if (resource != null) {
            resourcePath = resource.getAbslutePath();
            File resourceFile = new File(resourcePath);
            if (resourceFile.exists()) {
                resourceLength = resourceFile.length();
            }
        }
        // No stored transmission yet: a new one is opened for the full file length.
        if (TextUtils.isEmpty(transmitId)) {
            GetYDocUploadTransmitTask transmit = new GetYDocUploadTransmitTask(resourceLength,
            		resourceShareKey, resourceFileId);
            transmitId = transmit.syncExecute();
            // The new id is saved before uploading, so an interrupted upload can resume with it
            // next time.
            if (transmit.isSucceed() && !TextUtils.isEmpty(transmitId)) {
                resourceMeta.setTransmitId(transmitId);
                mDataSource.insertOrUpdateResourceMeta(resourceMeta);
                upload = new YDocUploadDataTask(resourcePath, transmitId, resourceShareKey, resourceFileId, null);
            }
        } else {
            // A stored transmission is resumed: the server reports how much of it already arrived.
            GetYDocUploadRangeTask range = new GetYDocUploadRangeTask(transmitId,
            		resourceShareKey, resourceFileId);
            range.syncExecute();
            if (range.isSucceed()) {
                long uploadLength = range.getRange();
                // The range is compared with length − 1: a 1000-byte file reporting 999 counts as
                // fully sent, so only the meta is updated; any other value resumes from that
                // offset. listener must be non-null here because it is called directly.
                if (uploadLength == resourceLength - 1) {
                    listener.onUploaded(resourceLength);
                    return uploadResourceMeta(resourceMeta, transmitId, sessionId,
                    		resourceShareKey, resourceFileId);
                } else {
                    listener.onUploaded(uploadLength);
                    // Resumes at uploadLength; this constructor is given no share key or file id.
                    upload = new YDocUploadDataTask(resourcePath, transmitId, uploadLength, null);
                }
            } else {
                // A failed range query is recovered only when the server says the transmission no
                // longer exists; the whole file is then sent on a new transmission.
                if (checkAndhandleIfTransmissionNotExist(resourceMeta, resourceLength, range.getException())) {
                    transmitId = resourceMeta.getTransmitId();
                    upload = new YDocUploadDataTask(resourcePath, transmitId, resourceShareKey, resourceFileId, null);
                }
            }
        }
        // upload stays null when no transmission could be obtained, which ends in false.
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
     * Uploads through NosUploadFileTask with a target id built from the resource and note ids. The
     * task is registered with mManager so stopAll can cancel it, then run synchronously. Its
     * success callback saves the returned transmit id on the meta, which the meta update then
     * uses; the callbacks also drive PushResourceListener notifications and upload progress.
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
        // Registered before the blocking run so a concurrent stopAll can reach it.
        mManager.manageTask(nosUploadResourceFileTask);
        nosUploadResourceFileTask.syncExecute();
        // The meta update needs the transmit id that the success callback stored on resourceMeta.
        if (nosUploadResourceFileTask.isSucceed()) {
            return uploadResourceMeta(resourceMeta, resourceMeta.getTransmitId(), sessionId, null, null);
        }
        return false;
    }

    /**
     * Registers uploaded data with the note: personal uploads send the local root version and the
     * session id, shared uploads the share key and file id. Runs synchronously; a failure is
     * thrown as the task's exception.
     */
    private boolean uploadResourceMeta(BaseResourceMeta resourceMeta, String transmitId, String sessionId,
    		String resourceShareKey, String resourceFileId) throws Exception {
    	AbstractResource<? extends IResourceMeta> resource = mDataSource.getResource(resourceMeta);
        UpdateResourceMetaTask task;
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
	 * With NOS enabled, resources over 102400 bytes (100 KiB) go through NOS first; anything else,
	 * or a NOS upload whose data transfer fails, uses the transmit-id upload. Example: a
	 * 150000-byte image with NOS on tries NOS, a 50000-byte one goes straight to uploadResource. A
	 * failing meta update after a NOS transfer throws instead of falling back.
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
        if (!succeed) {
            succeed = uploadResource(resourceMeta, sessionId, null, null, listener);
        }
        return succeed;
    }
	
	/**
	 * Uploads a resource of a shared file: no session id, and the share key and file id route both
	 * the transmission and the meta update.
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

    /**
     * Pushes a handwriting resource synchronously for the given package name; failure throws the
     * task's exception.
     */
    public boolean pushHandwriteResource(BaseResourceMeta resourceMeta, String packageName,
            MultipartUploadListener listener) throws Exception {
        PutHandwriteTask putResourceTask = new PutHandwriteTask(resourceMeta, packageName, listener);
        
        executeTask(false, putResourceTask);
        checkTaskResult(false, putResourceTask);
        return putResourceTask.isSucceed();
    }

    /**
     * Sends the note by mail in the background; code 17 reports success with no payload or failure
     * with a LocalErrorData.
     */
    public void mailShare(NoteMeta noteMeta, String receivers, String subject, String message) {
        MailShareTask task = new MailShareTask(noteMeta, receivers, subject, message) {

            @Override
            protected void onFailed(Exception e) {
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
    
    /**
     * Returns null without starting anything, and without calling the callback, when the note has
     * no entry or the entry is deleted.
     */
    public BaseHttpRequest<?> publishShare(final NoteMeta noteMeta, int category,
            final PublishShareTask.PublishShareRequestCallback callback, ShareSchema.TO_VALUE isMailSend, SharePermissionState sharePermissionState) {
        YDocEntryMeta entryMeta = mDataSource.getYDocEntryById(noteMeta.getNoteId());
        if(entryMeta != null && !entryMeta.isDeleted()) 
            return publishShare(entryMeta, category, callback, isMailSend, sharePermissionState);
        else 
            return null;
    }
    
    /**
     * Publishes the share and returns the running request. On success the returned entry meta is
     * applied locally before the callback runs: a directory updates its notebook, a file follows
     * the same merge rules as refreshYDocMeta and is reported under code 126. The callback gets
     * null on failure.
     */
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
                if(result != null && result.getEntryMeta() != null) {
                    // Directories replace their notebook meta directly, with no merge and no code
                    // 126.
                    if(entryMeta.isDirectory()) {
                        TaskManager.this.mDataSource.insertOrUpdateNoteBookMeta(result.getEntryMeta().toNoteBook());
                    }  else {
                        NoteMeta oldMeta = entryMeta.toNoteMeta();
                        NoteMeta newMeta = result.getEntryMeta().toNoteMeta();
                        newMeta.setIsFavorite(oldMeta.getIsFavorite());
                        int nowVersion = newMeta.getVersion();
                        boolean need2UpdateSnippet = false;
                        String noteId = oldMeta.getNoteId();
                        if(nowVersion > oldMeta.getVersion() || (!oldMeta.isMyData() && nowVersion == oldMeta.getVersion() && 
                                newMeta.getShareStateTime() > oldMeta.getShareStateTime())) {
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
                                newModifyTime = newModifyTime > newRemoteModifyTime ? newModifyTime : newRemoteModifyTime;
                                newMeta.setModifyTime(newModifyTime);
                                //保持更新前笔记的事务id
                                if(TextUtils.isEmpty(newMeta.getTransactionId())) {
                                    newMeta.setTransactionId(oldMeta.getTransactionId());
                                }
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
                                if(oldMeta.getVersion() < newMeta.getVersion()) {
                                    newMeta.setEncrypted(oldMeta.isEncrypted() || newMeta.isEncrypted());
                                } else {
                                    newMeta.setEncrypted(oldMeta.isEncrypted());
                                    newMeta.setBackgroundId(oldMeta.getBackgroundId());
                                }
                                newMeta.setMetaDirty(true);
                            }
                            TaskManager.this.mDataSource.insertOrUpdateNoteMeta(newMeta);
                            if(need2UpdateSnippet || !TextUtils.equals(newMeta.getChecksum(), oldMeta.getChecksum())) {
                                need2UpdateSnippet = true;
                            }
                        }
                        // A changed checksum on a taken remote meta invalidates the cached
                        // snippet, thumbnail and note file and clears the content version;
                        // otherwise an existing cached file is marked current with the new
                        // version, even when the remote meta was not taken.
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
                        // Sent for every file result, whether or not the remote meta replaced the
                        // local one.
                        TaskManager.this.updateResult(126, newMeta, true);
                    }
                }
                // Runs for every successful response, including one without a result or entry
                // meta.
                callback.onPublishShareFinished(result);
            }
        };
        executeTask(true, task);
        return task;
    }
    
    /**
     * The callback is optional; a null result counts as failure.
     */
    public void getLongImageUrlForShare(String noteId, boolean isMyshare, final GetLongImageUrlTask.GetLongImageCallback callback) {
        GetLongImageUrlTask task = new GetLongImageUrlTask(noteId, isMyshare) {
            @Override
            protected void onSucceed(GetLongImageResult result) {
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

    /**
     * Downloads the image in the background to a temp file; the callback is optional and receives
     * the file only if it exists afterwards.
     */
    public void pullLongImageByUrl (final String srcImage, final PullFileByUrlTask.PullFileCallback callback) {
        LocalTask<Void, File> task = new LocalTask<Void, File>() {

            @Override
            protected File onExecute() throws Exception {
                String SCAN_RESULT_TMP_FILE_FORMAT = "long_image_share_%s.jpg";
                // The file name carries the current time in milliseconds, e.g.
                // long_image_share_<millis>.jpg, so repeated downloads do not overwrite each
                // other.
                String filePath = TaskManager.this.mDataSource.getTempFileCache().getAbsolutePath(String.format(SCAN_RESULT_TMP_FILE_FORMAT, System.currentTimeMillis()));
                PullFileByUrlTask task = new PullFileByUrlTask(srcImage, filePath);
                return task.syncExecute();
            }

            @Override
            protected void onSucceed(File file) {
                if(callback != null) {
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
    
    /**
     * Group variant of publishShare: no local data is touched, and the callback receives the
     * result or null.
     */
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
    
    /**
     * Builds the short-URL request with the app key, the token as given and the URL-encoded long
     * URL. If encoding throws, null is returned and the callback is never called; a request
     * failure passes null to the callback.
     */
    public BaseHttpRequest<?> getSinaShortUrl(String token, String longUrl, final GetSinaShortUrlTask.GetSinaShortUrlRequestCallback callback) {
        String url = null;
        try {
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
    
    /**
     * Same pattern as getSinaShortUrl, with the consumer key and open id supplied by the caller.
     */
    public BaseHttpRequest<?> getWqqShortUrl(String key, String token, String openid, String longUrl, final GetWqqShortUrlTask.GetWqqShortUrlRequestCallback callback) {
        String url = null;
        try {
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
    
    /**
     * Code 18: no payload on success, LocalErrorData on failure.
     */
    public void mailSend(String receivers) {
        MailSendTask task = new MailSendTask(receivers) {

            @Override
            protected void onFailed(Exception e) {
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
    
    /**
     * Code 19: the clipping result on success, LocalErrorData on failure.
     */
    public void webClippig(String title, String text) {
        WebClippingTask task = new WebClippingTask(title, text) {
            @Override
            protected void onFailed(Exception e) {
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
    
    /**
     * Clears the content version when no local body exists, then fetches the server meta for notes
     * with a version above 0; version 0 or below does nothing further.
     */
    public void pullNoteMeta(NoteMeta noteMeta) {
        Note note = mDataSource.getNote(noteMeta);
        if (note == null) {
            mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
        }
        if (noteMeta.getVersion() > 0) {
            pullNoteMeta(noteMeta.getNoteId(), noteMeta.getOwnerId());
        }
    }
    
    /**
     * Code 127 carries the saved entry meta or the error.
     */
    public void saveMyShareNoteMeta(String shareKey, String fileId) {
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
    
    /**
     * Reports the server meta under code 14 without writing it to the database.
     */
    public void pullNoteMeta(String noteId, String ownerId) {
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

    /**
     * A registered listener receives every updateResult call except code 7, which only
     * SyncbarDelegate listeners get.
     */
    public void registDataListener(DataUpdateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregistDataListener(DataUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * pullYDocs calls visitNoteBookCollection for each notebook page, then visitNoteCollection for
     * each note page, then visitFinished; a TaskCancelException from the visitor stops the pull,
     * propagates, and skips visitFinished.
     */
    public interface ListAllMetasVistor {
        void visitNoteBookCollection(SyncData syncData) throws TaskCancelException;
        void visitNoteCollection(SyncData syncData) throws TaskCancelException;
        void visitFinished();
    }

    /**
     * async true means the caller may be off the main thread, so the report is posted to the main
     * looper; false delivers it on the calling thread.
     */
    public void updateResult(int dataType, BaseData ret, boolean succeed, boolean async) {
        if (!async) {
            updateResult(dataType, ret, succeed);
        } else {
            updateResultFromThread(dataType, ret, succeed);
        }
    }

    /**
     * Delivers on the calling thread while holding the listener lock, so a slow listener delays
     * every other reporter.
     */
    public void updateResult(int dataType, BaseData ret, boolean succeed) {
        synchronized (listeners) {
            for (DataUpdateListener listener : listeners) {
                // sync updates only go to the sync bar
                if (7 == dataType) {
                    if (listener instanceof SyncbarDelegate) {
                        listener.onUpdate(dataType, ret, succeed);
                    }
                } else
                    listener.onUpdate(dataType, ret, succeed);
            }
        }
    }

    /**
     * Creates a main-looper Handler per call and returns at once; reports posted this way arrive
     * in posting order after the caller has moved on.
     */
    public void updateResultFromThread(final int dataType, final BaseData ret, final boolean succeed) {
        Handler handler = new Handler(YNoteApplication.getInstance().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateResult(dataType, ret, succeed);
            }
        });
    }

    /**
     * Sync runs return the request's success. Async runs return true without waiting, so the value
     * says nothing about the outcome; the request is started before it is handed to mManager.
     */
    public <T> boolean executeTask(boolean async, BaseHttpRequest<T> httpRequest) {
        boolean succeed = true;
        if (!async) {
            httpRequest.syncExecute();
            succeed = httpRequest.isSucceed();
        } else {
            httpRequest.execute();
            mManager.manageTask(httpRequest);
        }
        return succeed;
    }

    /**
     * Same contract for LocalTask: true from an async call only means the task was started.
     */
    public <T> boolean executeTask(boolean async, LocalTask<?, T> task) {
        boolean succeed = true;
        if (!async) {
            task.syncExecute();
            succeed = task.isSucceed();
        } else {
            task.execute();
            mManager.manageTask(task);
        }
        return succeed;
    }

    /**
     * Cancels the tracked tasks of the given class in mManager.
     */
    public <T extends IManageableTask> void stopTask(Class<T> clazz) {
        mManager.stopTask(clazz);
    }

    /**
     * Refreshes the survey only when the stored update time is more than 86400 × 1000 ms, i.e. 24
     * hours, old. The task is not tracked by mManager.
     */
    public void checkSurveyUpdate() {
        if (yNote.getSurveyUpdateTime() < System.currentTimeMillis() - 86400 * 1000) {
            GetSurveyUrlTask task = new GetSurveyUrlTask();
            task.execute();
        }
    }

    /**
     * Synchronous tag sync. Unless force is set, the server tag version is compared with the local
     * one (default −1, so the first run always syncs): server 6 against local 5 syncs, 5 against 5
     * does not. A sync resolves server tags into the local set, uploads all local tags and stores
     * the returned version with a cleared dirty flag. Any failed step throws its exception;
     * otherwise true.
     */
    public boolean syncTagSet(DataSource dataSource, boolean force) throws Exception {
        // With null sync data this call writes nothing.
        updateNoteTagIfNeed(null);

        boolean needSync = force;
        if (!force) {
            GetUserMetaTask getUserMetaTask = new GetUserMetaTask();
            UserMeta userMeta = getUserMetaTask.syncExecute();
            if (getUserMetaTask.isSucceed()) {
                needSync |= userMeta.getTagVersion() > Configs.getInstance().getInt("local_tag_version", -1);
            } else {
                throw getUserMetaTask.getException();
            }
        }

        if (needSync) {
            GetTagTask task = new GetTagTask();
            List<Tag> serverTags = task.syncExecute();
            if (task.isSucceed()) {
                Tag.TagAccessor ta = mDataSource.getTagAccessor();
                Tag.TagResolver tr = new Tag.TagResolver(ta);
                tr.resolve(serverTags);

                List<Tag> localTags = ta.getTags();
                // With no local tags after resolving, nothing is uploaded and the stored version
                // is not updated.
                if (localTags.size() > 0) {
                    SetTagTask setTask = new SetTagTask(localTags);
                    int version = setTask.syncExecute();
                    if (setTask.isSucceed()) {
                        ta.updateAllTagsSynced();
                        // The version returned by the upload, not the one read earlier, becomes
                        // the local tag version.
                        Configs.getInstance().set("local_tag_version", version).set("dirty_tag", false);
                    } else {
                        throw setTask.getException();
                    }
                }
            } else {
                throw task.getException();
            }
        }
        return true;
    }

    /**
     * Writes the tag lists of all non-deleted updated notes in one transaction; an exception ends
     * the transaction unmarked and propagates.
     */
    private void updateNoteTagIfNeed(SyncData syncData) throws Exception {
        if (syncData != null) {
            Tag.TagAccessor ta = mDataSource.getTagAccessor();
            mDataSource.beginTransaction();
            try {
                for (NoteMeta meta : syncData.getUpdatedDocs()) {
                    if (!meta.isDeleted()) {
                        ta.updateNoteTags(meta.getNoteId(), meta.getTags());
                    }
                }
                mDataSource.setTransactionSuccessful();
            } finally {
                mDataSource.endTransaction();
            }
        }
    }

    /**
     * Refreshes resource metas when the root version differs from the stored list-resource
     * version. Fewer than LIMIT_NOTE_RESOURCE_NUM versions apart uses one request from the base
     * version, otherwise paged requests. Example: base 100 and root 350 give 250 and one request;
     * root 500 gives 400 and paging. A missing root counts as version −1.
     */
    public void updateResouces(final NoteResolver.ProgressListener listener) {
        NoteBook localRoot = mDataSource.getRootMeta();
        int noteVersion = localRoot == null ? -1 : localRoot.getVersion();
        int baseVersion = yNote.getListResourceVersion();
        if (noteVersion != baseVersion) {// 不一致时进行同步
            final String type = String.format("%s,%s,%s,%s,%s,%s", "attachment", "todo", "other", "image", "record", "handwrite");
            if (noteVersion - baseVersion < LIMIT_NOTE_RESOURCE_NUM) {
                pullResourcesByVersion(type, baseVersion, noteVersion, listener);
            } else {
                pullResourceByPage(type, baseVersion, noteVersion, listener);
            }
        }
    }

    /**
     * Mutable state shared between pullResourceByPage's loop and handleResourceJson: isFinished
     * ends the loop, isSucceed says whether the pass completed, lastPageVersion is the paging
     * cursor (−1 before the first page) and baseVersion is the note version at which paging stops.
     */
    private class ResoucePageVisitor {
        boolean isFinished = false;
        boolean isSucceed = false;
        int lastPageVersion = -1;
        int baseVersion = 0;
        int totalSize = 0;
        int finishedSize = 0;
    }

    /**
     * Requests pages synchronously until handleResourceJson marks the pass finished or a request
     * fails. The stored list-resource version moves to noteVersion only when a page completes the
     * pass or the cursor reaches 0, so an interrupted pass is redone from the same base next time.
     */
    private void pullResourceByPage(final String type, final int baseVersion, final int noteVersion, final NoteResolver.ProgressListener listener) {
        final ResoucePageVisitor rpv = new ResoucePageVisitor();
        rpv.baseVersion = baseVersion;
        rpv.totalSize = noteVersion - baseVersion;
        do {
            Object args[];
            // The first page sends Integer.MAX_VALUE as the cursor; later pages send the nv of the
            // last note entry the previous page processed.
            if (rpv.lastPageVersion >= 0) {
                args = new Object[]{"type", type, "lastPageVersion", rpv.lastPageVersion};
            } else {
                args = new Object[]{"type", type, "lastPageVersion", Integer.MAX_VALUE};
            }
            final BaseHttpRequest<Boolean> pullMetasTask = new FormPostHttpRequest<Boolean>(NetworkUtils.getYNoteMAPI("resource", "listrawresbypages", null), args) {
                @Override
                protected Boolean handleResponse(String response) throws Exception {
                    return handleResourceJson(response, listener, rpv);
                }

                // A failed or cancelled request also marks the pass finished and failed.
                @Override
                protected void onFailed(Exception e) {
                    super.onFailed(e);
                    rpv.isFinished = true;
                    rpv.isSucceed = false;
                }


                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    rpv.isFinished = true;
                    rpv.isSucceed = false;
                }
            };
            executeTask(false, pullMetasTask);
            if (pullMetasTask.isSucceed()) {
                // A successful request that neither finished the pass nor reached cursor 0 loops
                // for the next page.
                if (rpv.isSucceed || rpv.lastPageVersion == 0) {
                    yNote.setListResourceVersion(noteVersion);
                    break;
                }
            } else {
                break;
            }
        } while (!rpv.isFinished);
    }


    /**
     * One synchronous request for everything after baseVersion; the stored version advances only
     * if the response was processed without error.
     */
    private void pullResourcesByVersion(final String type, final int baseVersion, final int noteVersion, final NoteResolver.ProgressListener listener){
        final BaseHttpRequest<Boolean> pullMetasTask = new FormPostHttpRequest<Boolean>(
                NetworkUtils.getYNoteMAPI("resource", "listrawres", null),
                new Object[] { "type", type, "bv", baseVersion }) {
            @Override
            protected Boolean handleResponse(String response) throws Exception {
                boolean result = handleResourceJson(response, listener, null);
                if (result)
                    yNote.setListResourceVersion(noteVersion);
                return result;
            }
        };
        executeTask(false, pullMetasTask);
    }

    private boolean handleResourceJson(String response, NoteResolver.ProgressListener listener, ResoucePageVisitor rpv) throws Exception {
        JSONArray ja = new JSONArray(response);
        int joCount = ja.length();
        // An empty page in paged mode ends the pass successfully.
        if(joCount == 0 && rpv != null) {
            rpv.isFinished = true;
            rpv.isSucceed = true;
            return true;
        }
        boolean needUpdate = false;
        String noteId = null;
        Map<String, BaseResourceMeta> resourceMap = new HashMap<String, BaseResourceMeta>();
        List<BaseResourceMeta> needPulledTodos = new ArrayList<BaseResourceMeta>();

        try {
            // Progress is reported per entry, as i+1 of the page's entry count.
            listener.extendFixTotalSize();
            mDataSource.beginTransaction();
            try {
                for (int i = 0; i < joCount; i++) {
                    listener.updateProgress(i+1, joCount);
                    JSONObject jo = ja.getJSONObject(i);
                    try {
                        boolean isNote = jo.getBoolean("isnote");
                        if (isNote) {
                            noteId = extractNoteId(jo.getString("p"));
                            int nv = jo.getInt("nv");
                            // In paged mode a note at or below the base version ends the pass
                            // before it is processed; otherwise its nv becomes the cursor for the
                            // next page.
                            if(rpv != null) {
                                if(nv <= rpv.baseVersion) {
                                    rpv.isFinished = true;
                                    rpv.isSucceed = true;
                                    break;
                                } else {
                                    rpv.lastPageVersion = nv;
                                }
                            }
                            // Resources still in the map belonged to the previous note and were
                            // not listed by the server, so their local metas are removed before
                            // switching notes.
                            if (resourceMap.size() > 0) {
                                Collection<BaseResourceMeta> resources = resourceMap.values();
                                for (BaseResourceMeta meta : resources) {
                                    meta.remove(mDataSource);
                                }
                                resourceMap.clear();
                            }
                            NoteMeta noteMeta = mDataSource.getNoteMetaById(noteId);
                            // Updates apply only to notes known locally, without unpushed changes,
                            // whose server version is at least the local one; resource entries of
                            // other notes are skipped until the next note entry.
                            needUpdate = (noteMeta != null) && !noteMeta.isDirty() && (nv >= noteMeta.getVersion());
                            // 需要更新
                            if (needUpdate) {
                                // Every current local resource goes into the map; entries the
                                // server lists are taken out below, and what remains is treated as
                                // deleted.
                                ArrayList<BaseResourceMeta> existMetas = mDataSource.getResourceMetasByNoteId(noteId);
                                for (BaseResourceMeta meta : existMetas) {
                                    resourceMap.put(meta.getResourceId(), meta);
                                }
                            }
                        } else if (needUpdate) {
                            BaseResourceMeta resMeta = mDataSource.getResourceMeta(jo.getString("rid"), noteId);
                            // rt is converted to the local resource type through
                            // ResourceConsts.sTypeConverterMap; an unknown resource gets a new
                            // meta of that type.
                            int resType = ResourceConsts.sTypeConverterMap.get(jo.getInt("rt"));
                            if (resMeta == null) {
                                resMeta = ResourceUtils.newResourceMeta(resType);
                            }
                            // Server data is authoritative here, so the meta is marked clean and
                            // tied to the current note.
                            resMeta.setDirty(false);
                            resMeta.setNoteId(noteId);
                            int version = jo.getInt("v");
                            if (version > resMeta.getVersion()) {
                                resMeta.setVersion(version);
                                resMeta.setDownloaded(false);
                                if (resType == 6){
                                    needPulledTodos.add(resMeta);
                                }
                            }
                            resMeta.setFileName(jo.getString("rn"));
                            resMeta.setLength(jo.getInt("sz"));
                            resMeta.setResourceId(jo.getString("rid"));
                            // mt is in seconds and stored in milliseconds: mt 5 becomes 5000.
                            resMeta.setModifyTime(jo.getLong("mt") * 1000);
                            // Types 0 and 2 keep the URL as src; every other type keeps it as url.
                            if (resType == 0
                                    || resType == 2) {
                                resMeta.setSrc(jo.getString("url"));
                            } else {
                                resMeta.setUrl(jo.getString("url"));
                            }
                            // Taken out of the map because the server still lists it.
                            resourceMap.remove(resMeta.getResourceId());
                            mDataSource.insertOrUpdateResourceMeta(resMeta);
                        }
                    } catch (JSONException e) {
                        L.e(this, "failed convert json to meta : ", e);
                    }
                }
                // Leftovers of the last note are removed only when their length is over 8192,
                // whereas leftovers found on a note switch are all removed.
                if (resourceMap.size() > 0) {
                    Collection<BaseResourceMeta> resources = resourceMap.values();
                    for (BaseResourceMeta meta : resources) {
                        if (meta.getLength() > 8192) {
                            meta.remove(mDataSource);
                        }
                    }
                }
                mDataSource.setTransactionSuccessful();
            } finally {
                mDataSource.endTransaction();
            }
            resourceMap.clear();
            // 同步todo
            pullTodo(needPulledTodos);
            return true;
        } catch (Exception e) {
            // Any other exception, including one from the database, marks the paged pass as failed
            // and returns false; the transaction ends without being marked successful.
            if(rpv != null) {
                rpv.isFinished = true;
                rpv.isSucceed = false;
            }
            return false;
        }
    }

    /**
     * Returns the text after the last '/', or the empty string for an empty path or one without a
     * slash: "/a/b/N1" gives "N1".
     */
    private String extractNoteId(String path) {
        String noteId = "";
        if (!TextUtils.isEmpty(path)) {
            int i = path.lastIndexOf("/");
            if (i >= 0) {
                noteId = path.substring(i + 1);
            }
        }
        return noteId;
    }

	private void pullTodo(List<BaseResourceMeta> todos) {
        IPullListener<List<TodoResource>> listener = new IPullListener<List<TodoResource>>() {

            @Override
            public void onProgress(List<TodoResource> data, int progress) {
            }

            @Override
            public void onSucceed(List<TodoResource> data) {
                mDataSource.beginTransaction();
                try {
                    for (TodoResource todo : data) {
                        todo.persist(mDataSource);
                    }
                    mDataSource.setTransactionSuccessful();
                } finally {
                    mDataSource.endTransaction();
                }
                TodoService.initAlarms(yNote);
            }

            @Override
            public void onFailed(List<TodoResource> data, Exception e) {
                TodoService.initAlarms(yNote);
            }
        };
        PullTodoTaskManager.getTaskManager(mDataSource).pull(todos, false, listener);
    }

    /**
     * Synchronously pages through notebook metas (request argument 1) and then, only if a root
     * notebook was seen, note metas (argument 2), 1000 per page, using each page's last doc id as
     * the cursor until the server reports no next page. A failed page stops paging and throws the
     * task's exception.
     */
    public void pullYDocs(int curVersion, ListAllMetasVistor visitor) throws Exception {
        String lastDocId = null;
        NoteBook root = null;
        do {
            PullYDocTask pullTask = new PullYDocTask(lastDocId, curVersion, 1000L, 1);
            SyncData dirData = pullTask.syncExecute();
            if (pullTask.isSucceed() && dirData != null) {
                visitor.visitNoteBookCollection(dirData);
                lastDocId = dirData.getLastDocIdIfHasNext();
                // The root is kept from whichever page returned it; without one the note pass is
                // skipped.
                if (dirData.getRoot() != null) {
                    root = dirData.getRoot();
                }
            } else {
                lastDocId = null;
                checkTaskResult(false, pullTask);
            }
        } while (!TextUtils.isEmpty(lastDocId));


        if (root != null) {
            lastDocId = null;
            do {
                PullYDocTask pullTask = new PullYDocTask(lastDocId, curVersion, 1000L, 2);
                SyncData syncData = pullTask.syncExecute();
                if (pullTask.isSucceed() && syncData != null) {
                    visitor.visitNoteCollection(syncData);
                    lastDocId = syncData.getLastDocIdIfHasNext();
                } else {
                    lastDocId = null;
                    checkTaskResult(false, pullTask);
                }
            } while (!TextUtils.isEmpty(lastDocId));
        }
        // Reached only when both passes completed without an exception.
        visitor.visitFinished();
    }

    /**
     * Synchronously pulls notes shared by the user in pages of 1000, starting at
     * lastSyncShareTime. Each page is saved in a transaction together with the advanced sync time;
     * notes marked deleted are collected and deleted only after all pages are in. A failed page
     * stops paging and throws.
     */
    public void pullShareDocs(String userId, long lastSyncShareTime) throws Exception {
        boolean hasNext = false;
        List<NoteMeta> toDeleteMetaList = new ArrayList<NoteMeta>();
        do {
            // Each request starts from the latest modify time seen so far.
            PullMyShareTask pullTask = new PullMyShareTask(lastSyncShareTime, 1000);
            ShareData shareData = pullTask.syncExecute();
            if (pullTask.isSucceed() && shareData != null) {
                List<NoteMeta> notesList = shareData.getUpdatedDocs();
                List<NoteMeta> partlyToDeleteMetaList = new ArrayList<NoteMeta>();
                mDataSource.beginTransaction();
                try {
                    for (NoteMeta meta : notesList) {
                        long metaLastUpdateTime = meta.getModifyTime();
                        // The cursor becomes the latest modify time seen, so the next page and the
                        // stored sync time start there.
                        if (lastSyncShareTime < metaLastUpdateTime) {
                            lastSyncShareTime = metaLastUpdateTime;
                        }
                        NoteMeta localMeta = mDataSource.getNoteMetaById(meta.getNoteId());
                        switch (meta.getSharedState()) {
                            // State 0 skips a note that is dirty locally, collaborative and not
                            // deleted, keeping the local edits; any other state-0 note falls
                            // through to default and is saved like the rest.
                            case 0:
                                // keep local dirty collaborative notes
                                if (localMeta != null && localMeta.isDirty()
                                        && meta.isCollabEnabled() && !meta.isDeleted()) {
                                    break;
                                }
                            default:
                                if (localMeta != null) {
                                    // The local favorite flag is kept over the server copy.
                                    meta.setIsFavorite(localMeta.getIsFavorite());
                                }
                                mDataSource.insertOrUpdateNoteMeta(meta);

                                if (meta.isDeleted()) {
                                    partlyToDeleteMetaList.add(meta);
                                }
                                break;
                        }
                    }
                    hasNext = shareData.hasNext();
                    // The advanced sync time is stored in the same transaction as the page, so a
                    // crash cannot record progress for unsaved notes.
                    mDataSource.updateSharedDocLastSyncTime(userId, lastSyncShareTime);
                    mDataSource.setTransactionSuccessful();

                    if (partlyToDeleteMetaList.size() > 0) {
                        toDeleteMetaList.addAll(partlyToDeleteMetaList);
                    }
                } finally {
                    mDataSource.endTransaction();
                }

            } else {
                hasNext = false;
                checkTaskResult(false, pullTask);
            }
        } while (hasNext);
        // Deleted notes are removed outside any transaction, after every page has been saved.
        if (toDeleteMetaList.size() > 0) {
            for (NoteMeta meta : toDeleteMetaList) {
                mDataSource.deleteNote(meta);
            }
        }
    }

    /**
     * Saves the message, optionally reports code 49, then moves the group's update time forward;
     * that last step may fetch the group synchronously on the calling thread.
     */
    public void persistGroupChatMsg(final GroupChatMsg msg, boolean update) {
        mDataSource.insertOrUpdateGroupChatMsg(msg);
        if (update) {
            updateResult(49, msg, true);
        }
        changeGroupUpdateTime(msg);
    }

    /**
     * update is passed to the data source as well and, when true, the message is reported under
     * code 100.
     */
    public void persistP2PChatMsg(final P2PChatMsg msg, boolean update) {
        mDataSource.insertOrUpdateP2PChatMsg(msg, update);
        if (update) {
            updateResult(100, msg, true);
        }
    }

    /**
     * The group's update time only moves forward to the message time: a group at 200 receiving a
     * message at 150 keeps 200. An unknown group is fetched synchronously and the local copy
     * re-read in case it appeared meanwhile; a failed fetch stores nothing.
     */
    public void changeGroupUpdateTime(final GroupChatMsg msg) {
        final long groupId = msg.getGroupID();
        Group lg = mDataSource.getGroupById(groupId);
        if (lg != null) {
            if (msg.getMsgTime() > lg.getUpdateTime()) {
                lg.setUpdateTime(msg.getMsgTime());
            }
            mDataSource.insertOrUpdateGroup(lg);
        } else {
            GetGroupTask task = new GetGroupTask(groupId) {
                @Override
                protected void onSucceed(Group result) {
                    Group lg = mDataSource.getGroupById(result.getGroupID());
                    if (lg != null) {
                        if (msg.getMsgTime() > lg.getUpdateTime()) {
                            lg.setUpdateTime(msg.getMsgTime());
                        }
                        mDataSource.insertOrUpdateGroup(lg);
                    } else {
                        if (msg.getMsgTime() > result.getUpdateTime()) {
                            result.setUpdateTime(msg.getMsgTime());
                        }
                        mDataSource.insertOrUpdateGroup(result);
                    }
                }
            };
            executeTask(false, task);
        }
    }

    /**
     * Synchronized on the manager so concurrent callers change unread counts one at a time. An
     * unread message raises the group's count; otherwise the group is just loaded. An unknown
     * group is fetched synchronously, keeps any later local update time and expired-organization
     * flag, and starts at 1 unread if the message is unread. Code 69 is reported; need true posts
     * it to the main thread.
     */
    public synchronized void updateGroupUnReadMsg(final GroupChatMsg msg, final boolean need) {
        final long groupId = msg.getGroupID();
        final boolean isUnRead = mDataSource.isUnReadMsgInGroup(msg);
        Group lg = null;
        if (isUnRead) {
            lg = mDataSource.increaseUnReadMsg(groupId);
        } else {
            lg = mDataSource.getGroupById(groupId);
        }

        if (lg == null) {
            GetGroupTask task = new GetGroupTask(groupId) {
                @Override
                protected void onSucceed(Group result) {
                    Group lg = mDataSource.getGroupById(result.getGroupID());
                    // The later of the local and fetched update times is kept.
                    if (lg != null && lg.getUpdateTime() > result.getUpdateTime()) {
                        result.setUpdateTime(lg.getUpdateTime());
                    }
                    if (isUnRead) {
                        result.setUnReadMsg(1L);
                    }
                    if (lg != null) {
                        result.setOrgExpired(lg.isOrgExpired());
                    }
                    mDataSource.insertOrUpdateGroup(result);
                    updateResult(69, result, true, need);
                }
            };
            executeTask(false, task);
        } else {
            // A known group only moves its update time forward to the message time.
            if (msg.getMsgTime() > lg.getUpdateTime()) {
                lg.setUpdateTime(msg.getMsgTime());
            }
            mDataSource.insertOrUpdateGroup(lg);
            updateResult(69, lg, true, need);
        }
    }

    /**
     * Same shape as updateGroupUnReadMsg for the user's own messages: no unread change, the
     * message time moves the update time forward, and code 70 is reported.
     */
    public synchronized void updateGroupMyMsg(final GroupChatMsg msg, final boolean need) {
        final long groupId = msg.getGroupID();
        Group lg = mDataSource.getGroupById(groupId);
        if (lg == null) {
            GetGroupTask task = new GetGroupTask(groupId) {
                @Override
                protected void onSucceed(Group result) {
                    Group lg = mDataSource.getGroupById(result.getGroupID());
                    if (lg != null && lg.getUpdateTime() > result.getUpdateTime()) {
                        result.setUpdateTime(lg.getUpdateTime());
                    }
                    if (msg.getMsgTime() > result.getUpdateTime()) {
                        result.setUpdateTime(msg.getMsgTime());
                    }
                    if (lg != null) {
                        result.setOrgExpired(lg.isOrgExpired());
                    }
                    mDataSource.insertOrUpdateGroup(result);
                    updateResult(70, result, true, need);
                }
            };
            executeTask(false, task);
        } else {
            if (msg.getMsgTime() > lg.getUpdateTime()) {
                lg.setUpdateTime(msg.getMsgTime());
            }
            mDataSource.insertOrUpdateGroup(lg);
            updateResult(70, lg, true, need);
        }
    }

    /**
     * Reports code 69 with whatever group the data source returns, which may be null.
     */
    public void clearGroupUnReadMsg(long groupId, boolean need) {
        Group lg = mDataSource.clearUnReadMsg(groupId);
        updateResult(69, lg, true, need);
    }

    /**
     * Reports code 99 only when a session entry exists for the message's session key.
     */
    public synchronized void updateP2PSessionEntry(final P2PChatMsg msg) {
        P2PSessionEntryItem item = mDataSource.getP2PSessionEntryItem(msg.getSessionKey());
        if (item != null) {
            updateResult(99, item, true);
        }
    }

    public void clearP2PSessionUnReadMsg(String sessionKey) {
        P2PSessionEntryItem item = mDataSource.clearUnReadP2PMsg(sessionKey);
        updateResult(99, item, true);
    }

    /**
     * Fetches up to limit messages after lastID and stores each. Voice messages (type 3) are
     * downloaded synchronously first; a failed download stores the message with full set to false,
     * leaving it for pullNotFullGroupChatMsgs. Code 49 is posted per stored message only for async
     * calls.
     */
    public void pullGroupChatMsg(long groupID, long lastID, int limit, final boolean async) {
        ListRecentGroupChatMessageTask task = new ListRecentGroupChatMessageTask(groupID, lastID, limit) {

            @Override
            protected void handleResultBeforePostIfNeed(List<GroupChatMsg> result) {
                if (result != null) {
                    for (GroupChatMsg item : result) {
                        if (item.getType() == 3) {
                            //download voice
                            final GroupChatMsg voiceMsg = item;
                            // The download blocks the result handling, so the message is stored
                            // with its audio or with full false before the next message is
                            // handled.
                            GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(item) {
                                @Override
                                protected void onSucceed(File result) {
                                    mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                                    if (async) {
                                        //通知UI可更新
                                        updateResultFromThread(49, voiceMsg, true);
                                    }
                                }

                                @Override
                                protected void onFailed(Exception e){
                                    voiceMsg.setFull(false);
                                    mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                                }
                            };
                            executeTask(false, getVoiceTask);
                        } else {
                            mDataSource.insertOrUpdateGroupChatMsg(item);
                            if (async) {
                                //通知UI可更新
                                updateResultFromThread(49, item, true);
                            }
                        }
                    }
                }
            }
        };
        executeTask(async, task);
    }

    /**
     * Stores fetched P2P messages and posts code 100 for each when async; voice messages (type 3)
     * are not stored at all.
     */
    public void pullP2PChatMsg(final String peerID, long lastID, final int limit, final boolean async) {
        ListRecentP2PChatMessageTask task = new ListRecentP2PChatMessageTask(peerID, lastID, limit) {
            @Override
            protected void handleResultBeforePostIfNeed(List<P2PChatMsg> result) {
                if (result != null) {
                    for (P2PChatMsg item : result) {
                        // voice messages are not pulled here
                        if (item.getType() != 3) {
                            mDataSource.insertOrUpdateP2PChatMsg(item, false);
                            if (async) {
                                //通知UI可更新
                                updateResultFromThread(100, item, true);
                            }
                        }
                    }
                }
            }
        };
        executeTask(async, task);
    }


    /**
     * Stores a page of group messages, downloading voices synchronously, then posts the whole page
     * under the caller's dataType as a ListGroupChatMsg; failures report under the same code.
     * Started with execute, so mManager does not track it, and a null result reports nothing.
     */
    public void pullGroupChatMsgForSeach(final int dataType, long groupID, long lastID, final int limit) {

        ListRecentGroupChatMessageTask task = new ListRecentGroupChatMessageTask(groupID, lastID, limit) {
            @Override
            protected void onFailed(Exception e) {
                updateResult(dataType, new RemoteErrorData(e), false);
            }

            private void syncDownloadVoice(final GroupChatMsg voiceMsg) {
                final GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(voiceMsg) {
                    @Override
                    protected void onSucceed(File result) {
                        mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                    }

                    @Override
                    protected void onFailed(Exception e){
                        voiceMsg.setFull(false);
                        mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                    }
                };
                executeTask(false, getVoiceTask);
            }

            @Override
            protected void handleResultBeforePostIfNeed(List<GroupChatMsg> result) {
                if (result != null) {
                    for (GroupChatMsg item : result) {
                        if (item.getType() == 3) {
                            // download voice
                            syncDownloadVoice(item);
                        } else {
                            mDataSource.insertOrUpdateGroupChatMsg(item);
                        }
                    }
                    // The page is posted once, after all messages are stored.
                    ListGroupChatMsg gs = new ListGroupChatMsg(result);
                    updateResultFromThread(dataType, gs, true);
                }
            }
        };
        task.execute();
    }

    /**
     * Downloads one voice message synchronously; returns true only if the task succeeded and
     * checkTaskResult did not throw.
     */
    public boolean syncDownloadVoiceMsg(GroupChatMsg msg) {
        GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(msg);
        executeTask(false, getVoiceTask);

        boolean isSucceed = true;
        try {
            checkTaskResult(false, getVoiceTask);
        } catch (Exception e) {
            isSucceed = false;
        }
        if (isSucceed && getVoiceTask.isSucceed()) {
            return true;
        }
        return false;
    }

    /**
     * Re-requests each stored message that is not full, one request per message with its id as
     * lastID and limit 1; with async true all requests start in the background while the cursor is
     * still being read. The cursor is closed in finally. A voice download failure here leaves the
     * stored message unchanged.
     */
    public void pullNotFullGroupChatMsgs(long groupID, boolean async) {
        Cursor cursor = mDataSource.getNotFullGroupChatMsgsCursorByGroupId(groupID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        GroupChatMsg msg = GroupChatMsg.fromCursor(cursor);
                        ListRecentGroupChatMessageTask task = new ListRecentGroupChatMessageTask(groupID, msg.getMsgID(), 1) {
                            @Override
                            protected void handleResultBeforePostIfNeed(List<GroupChatMsg> result) {
                                if (result != null) {
                                    for (GroupChatMsg item : result) {
                                        if (item.getType() == 3) {
                                            //download voice
                                            final GroupChatMsg voiceMsg = item;
                                            GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(item) {
                                                @Override
                                                protected void onSucceed(File result) {
                                                    mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                                                    // This voice branch reports through updateResult on
                                                    // the current thread, whereas the text branch posts
                                                    // to the main thread.
                                                    if (async) {
                                                        //通知UI可更新
                                                        updateResult(49, voiceMsg, true);
                                                    }
                                                }
                                            };
                                            executeTask(false, getVoiceTask);
                                        } else {
                                            mDataSource.insertOrUpdateGroupChatMsg(item);
                                            if (async) {
                                                //通知UI可更新
                                                updateResultFromThread(49, item, true);
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        executeTask(async, task);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Stores the fetched notification and reports code 53 when async; failures are only logged.
     */
    public void updateGroupNotificationById(long time, String id, final boolean async) {
        GetGroupNotificationByIdTask task = new GetGroupNotificationByIdTask(time, id) {
            @Override
            protected void onSucceed(GroupNotification result) {
                mDataSource.insertOrUpdateGroupNotification(result);
                if (async) {
                    updateResult(53, result, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.e(this, "updateNotificationById GetGroupNotificationByIdTask", e);
            }
        };
        executeTask(async, task);
    }

    /**
     * Stores each notification of the page and reports each under code 53 when async; failures are
     * only logged.
     */
    public void pullGroupNotification(long lastTime, String notificationId, int limit, final boolean async) {
        ListGroupNotificationTask task = new ListGroupNotificationTask(lastTime, notificationId, limit) {

            @Override
            protected void onSucceed(List<GroupNotification> result) {
                for (GroupNotification item : result) {
                    mDataSource.insertOrUpdateGroupNotification(item);
                    if (async) {
                        updateResult(53, item, true);
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                Log.e("pullGroupNotification", "pullGroupNotification onFailed e=" + e.toString(), e);
            }
        };
        executeTask(async, task);
    }

    /**
     * Saves and, if asked, reports code 53 on the calling thread.
     */
    public void persistGroupNotification(GroupNotification item, boolean isNotifyUI) {
        mDataSource.insertOrUpdateGroupNotification(item);
        if (isNotifyUI) {
            updateResult(53, item, true);
        }
    }

    /**
     * Stores each personal notification and reports code 54 when async.
     */
    public void pullGroupPersonalNotification(long lastTime, String notificationId, int limit, final boolean async) {
        ListGroupPersonalNotificationTask task = new ListGroupPersonalNotificationTask(lastTime, notificationId, limit) {

            @Override
            protected void onSucceed(List<GroupPersonalNotification> result) {
                for (GroupPersonalNotification item : result) {
                    mDataSource.insertOrUpdateGroupPersonalNotification(item);
                    if (async) {
                        updateResult(54, item, true);
                    }
                }
            }
        };
        executeTask(async, task);
    }

    public void persistGroupPersonalNotification(GroupPersonalNotification item, boolean isNotifyUI) {
        mDataSource.insertOrUpdateGroupPersonalNotification(item);
        if (isNotifyUI) {
            updateResult(54, item, true);
        }
    }

    /**
     * Stores each task notification and reports code 55 when async; the request is built from
     * lastTime and limit only.
     */
    public void pullGroupTaskNotification(long lastTime, String notificationId, int limit, final boolean async) {
        ListRecentGroupTaskNotificationTask task = new ListRecentGroupTaskNotificationTask(lastTime, limit) {

            @Override
            protected void onSucceed(List<GroupTaskNotification> result) {
                for (GroupTaskNotification item : result) {
                    mDataSource.insertOrUpdateGroupTaskNotification(item);
                    if (async) {
                        updateResult(55, item, true);
                    }
                }
            }
        };
        executeTask(async, task);
    }

    public void persistGroupTaskNotification(GroupTaskNotification item, boolean isNotifyUI) {
        mDataSource.insertOrUpdateGroupTaskNotification(item);
        if (isNotifyUI) {
            updateResult(55, item, true);
        }
    }

    /**
     * Searches the group's messages and reports code 81 with the matches or the error; started
     * with execute, so mManager does not track it.
     */
    public void searchGroupChat(long groupID, String key, int count) {
        SearchGroupMessageTask task = new SearchGroupMessageTask(groupID, key, -1L, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(81, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupChatMsg> result) {
                super.onSucceed(result);
                updateResult(81, new ListGroupChatMsg(result), true);
            }
        };
        task.execute();
    }

    /**
     * Search bounded by oldMax and currentMax, reported under code 82.
     */
    public void searchGroupChatRecent(long groupID, String key, long oldMax, long currentMax, int count) {
        SearchGroupMessageTask task = new SearchGroupMessageTask(groupID, key, oldMax, currentMax, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(82, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupChatMsg> result) {
                super.onSucceed(result);
                updateResult(82, new ListGroupChatMsg(result), true);
            }
        };
        task.execute();
    }

    /**
     * File search reported under code 83.
     */
    public void searchGroupFile(long groupID, String key, int count) {
        SearchGroupFileTask task = new SearchGroupFileTask(groupID, key, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(83, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupFileMeta> result) {
                super.onSucceed(result);
                updateResult(83, new ListGroupFileMeta(result), true);
            }
        };
        task.execute();
    }

    /**
     * File search bounded by currentMax, reported under code 84.
     */
    public void searchGroupFileRecent(long groupID, String key, long currentMax, int count) {
        SearchGroupFileTask task = new SearchGroupFileTask(groupID, key, currentMax, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(84, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupFileMeta> result) {
                super.onSucceed(result);
                updateResult(84, new ListGroupFileMeta(result), true);
            }
        };
        task.execute();
    }

    /**
     * Fetches a time value from the server, enables the ring for the old push path and stores the
     * value as the network change time. When it is past the stored auth expiry, the account is
     * unbound and new auth data fetched in the background, which binds again if the user is logged
     * in. Failures are not handled here.
     */
    public void updatePushAuthMeta() {
        PushTimeCheckTask task = new PushTimeCheckTask() {
            @Override
            protected void onSucceed(Long result) {
                PushMsgParserService.enableRingForOldPush();
                YNoteApplication.getInstance().setNetworkChangeTime(result);
                GroupPushAuthMeta pushAuthMeta = new GroupPushAuthMeta();
                pushAuthMeta.restore();
                // rebind with fresh auth data once the stored one has expired
                if (result > pushAuthMeta.getExpireTime()) {
                    // The old binding is dropped before new auth data is requested, so the later
                    // bind uses fresh values.
                    unBindHYPushServerAccount();
                    getPushAuthMeta(true);
                }
            }
        };
        executeTask(true, task);
    }

    /**
     * Stores the fetched push auth data; if the user is logged in, the push service is initialised
     * with its host and port and the account bound. Failures are only printed.
     */
    public void getPushAuthMeta(boolean async) {
        final YNoteApplication app = YNoteApplication.getInstance();
        PushAuthTask task = new PushAuthTask() {

            @Override
            protected void onSucceed(GroupPushAuthMeta result) {
                result.store();
                if (app.isLogin()) {
                    app.getHyServiceManager().init(result.getHost(), result.getPort(), app);
                    bindHYPushServerAccount();
                }
            }

            @Override
            protected void onFailed(Exception e) {
                e.printStackTrace();
            }

        };
        executeTask(async, task);
    }

    /**
     * Binds the account to the push service with the stored auth data, only in full-license
     * builds. With no stored data it requests a refresh and returns without binding.
     */
    public synchronized void bindHYPushServerAccount() {
        final YNoteApplication app = YNoteApplication.getInstance();
        if (app.isFullLicense() == false){
            return;
        }

        GroupPushAuthMeta pushAuthMeta = new GroupPushAuthMeta();
        pushAuthMeta.restore();

        if (pushAuthMeta.isEmpty()){
            updatePushAuthMeta();
            return;
        }

        final ServiceManager pushManager = app.getHyServiceManager();

        // Each bind attempt is counted before it is made, so the counter includes attempts that
        // later fail.
        pushManager.startService(app);
        mLogRecorder.addBindHyPushTimes();
        pushManager.bindAccount(app, app.getUserId_2(), pushAuthMeta.getDomain(),
                pushAuthMeta.getProductKey(), app.getPackageVersionName(), pushAuthMeta.getSign(),
                pushAuthMeta.getNonce(), String.valueOf(pushAuthMeta.getExpireTime()), false, null, new EventHandler() {
                    @Override
                    public void processEvent(Event event) {
                        Log.d("bindHYPushServerAccount", "bindHYPushServerAccount event.isSuccess = " + event.isSuccess());
                        if (event.isSuccess()) {
                            app.setHyPushAccountBindState(true);
                        } else {
                            // A failure records the error type and description; the bound flag is
                            // left as it was.
                            mLogRecorder.addBindHyPushFailedTimes(event.getError().getErrorType() + " : " + event.getError().getErrorDes());
                        }
                    }
                });
    }

    /**
     * Clears the bound flag first, so it is false even when no auth data is stored. With data, the
     * push service is initialised and the bind cancelled, then the stored auth data is cleared
     * without waiting for the cancel result.
     */
    public synchronized void unBindHYPushServerAccount() {
        final YNoteApplication app = YNoteApplication.getInstance();
        if (app.isFullLicense() == false){
            return;
        }
        app.setHyPushAccountBindState(false);
        GroupPushAuthMeta pushAuthMeta = new GroupPushAuthMeta();
        pushAuthMeta.restore();

        if (pushAuthMeta.isEmpty()){
            return;
        }

        final ServiceManager pushManager = app.getHyServiceManager();
        pushManager.init(pushAuthMeta.getHost(), pushAuthMeta.getPort(), app);
        pushManager.startService(app);
        pushManager.cancelBind(app, pushAuthMeta.getDomain(), app.getUserId_2(), new EventHandler() {
            @Override
            public void processEvent(Event event) {
            }
        });
        pushAuthMeta.clear();
    }

    /**
     * Sends a group message with the task for its type: 0 text, 2 image, 3 voice, 5 group note;
     * any other type sends nothing and reports nothing. Code 56 carries the server's message on
     * success and the original message on failure.
     */
    public void sendGroupMsg(final GroupChatMsg msg, boolean isAsync, String target,
                             MultipartUploadListener msgLis) {
        switch (msg.getType()) {
            case 0:
                SendGroupChatTextMessageTask task = new SendGroupChatTextMessageTask(msg, target) {
                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "TextMsg");
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, task);
                break;

            case 2:
                SendGroupChatImageMessageTask imageTask = new SendGroupChatImageMessageTask(msg, msgLis) {
                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "PicMsg");
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, imageTask);
                break;

            case 3:
                SendGroupChatVoiceMessageTask voiceTask = new SendGroupChatVoiceMessageTask(msg, msgLis) {
                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "VoiceMsg");
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, voiceTask);
                break;

            case 5:
                SendGroupChatGroupNoteMessageTask groupNoteTast = new SendGroupChatGroupNoteMessageTask(msg) {

                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, groupNoteTast);
                break;
        }
    }

    /**
     * Sends a P2P message for types 0 (text) and 2 (image); other types are ignored. Code 101 is
     * reported either way.
     */
    public void sendP2PMsg(final P2PChatMsg msg, boolean isAsync,
                             MultipartUploadListener msgLis) {
        switch (msg.getType()) {
            case 0:
                SendP2PChatTextMessageTask task = new SendP2PChatTextMessageTask(msg) {
                    @Override
                    protected void onSucceed(P2PChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "TextMsg");
                        // The local message id is copied onto the server result so listeners can
                        // match it to the pending local message.
                        result.setLocalMsgID(msg.getLocalMsgID());
                        updateResult(101, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(101, msg, false);
                    }
                };
                executeTask(isAsync, task);
                break;

            case 2:
                SendP2PChatImageMessageTask imageTask = new SendP2PChatImageMessageTask(msg, msgLis) {
                    @Override
                    protected void onSucceed(P2PChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "PicMsg");
                        result.setLocalMsgID(msg.getLocalMsgID());
                        updateResult(101, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(101, msg, false);
                    }
                };
                executeTask(isAsync, imageTask);
                break;
        }
    }

    /**
     * Fetches the group; the merge with local data runs through ThreadUtils.exceuteInThread,
     * keeping the local unread count, draft sync time, expired-organization flag and any later
     * local update time, and then posts code 58. A null group does nothing; failures report code
     * 58 directly.
     */
    public void refreshGroup(final Group group, boolean isAsync) {
        if (group != null) {
            GetGroupTask task = new GetGroupTask(group.getGroupID()) {
                @Override
                protected void onSucceed(final Group result) {
                    super.onSucceed(result);
                    ThreadUtils.exceuteInThread(new Runnable() {

                        @Override
                        public void run() {
                            Group lg = mDataSource.getGroupById(group.getGroupID());

                            if (lg != null) {
                                result.setUnReadMsg(lg.getUnReadMsg());
                                result.setLatestSyncDraftTime(lg.getLatestSyncDraftTime());
                                result.setOrgExpired(lg.isOrgExpired());
                                //保留本地更新时间
                                if (lg.getUpdateTime() > result.getUpdateTime()) {
                                    result.setUpdateTime(lg.getUpdateTime());
                                }
                                result.setOrgExpired(lg.isOrgExpired());
                            }
                            mDataSource.insertOrUpdateGroup(result);
                            updateResultFromThread(58, result, true);
                        }
                    });
                }

                @Override
                protected void onFailed(Exception e) {
                    super.onFailed(e);
                    updateResult(58, new RemoteErrorData(e), false);
                }
            };
            executeTask(isAsync, task);
        }
    }

    /**
     * Sends the fields selected by mask; the returned group is merged with local data like
     * refreshGroup and reported under code 57.
     */
    public void updateGroup(final Group group, final int mask, boolean isAsync) {
        if (group == null) {
            return;
        }

        UpdateGroupTask task = new UpdateGroupTask(group, mask, null) {
            @Override
            protected void onSucceed(final Group result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        Group lg = TaskManager.this.mDataSource.getGroupById(group.getGroupID());
                        if(lg != null) {
                            result.setUnReadMsg(lg.getUnReadMsg());
                            result.setLatestSyncDraftTime(lg.getLatestSyncDraftTime());
                            result.setOrgExpired(lg.isOrgExpired());
                            if (lg.getUpdateTime() > result.getUpdateTime())
                                result.setUpdateTime(lg.getUpdateTime());
                        }
                        TaskManager.this.mDataSource.insertOrUpdateGroup(result);
                        TaskManager.this.updateResultFromThread(57, result, true);
                    }
                });
            }

            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(57, new RemoteErrorData(ex), false);
            }
        };
        executeTask(isAsync, task);
    }

    /**
     * After the server removes the group, the local group is deleted through
     * ThreadUtils.exceuteInThread and code 59 posted.
     */
    public void removeGroup(final Group group, boolean isAsync) {
        RemoveGroupTask task = new RemoveGroupTask(group) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(59, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.this.mDataSource.deleteGroup(group);
                        TaskManager.this.updateResultFromThread(59, null, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    /**
     * After leaving, the local group is deleted through ThreadUtils.exceuteInThread and code 60
     * posted.
     */
    public void exitGroup(final Group group, GroupMember member, boolean isAsync) {
        ExitGroupTask task = new ExitGroupTask(group) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(60, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.this.mDataSource.deleteGroup(group);
                        TaskManager.this.updateResultFromThread(60, null, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    /**
     * Fetches the user's own membership. Server message setting, notification mode and role
     * overwrite the local record, or the server record is used when none exists. The write happens
     * under writeLock when one is given, so callers sharing that lock do not interleave member
     * writes. Code 64.
     */
    public void refreshMyStateInGroup(final long groupId, final Object writeLock, boolean isAsync) {
        CheckMyStateInGroupTask selfGroupTask = new CheckMyStateInGroupTask(groupId) {
            private GroupMember getLocalMember() {
                return TaskManager.this.mDataSource.getGroupMemberMetaById(YNoteApplication.getInstance().getUserId_2(), groupId);
            }
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(64, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(final GroupMember result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable(){
                    public void run(){
                        GroupMember lm = getLocalMember();
                        if(lm == null) {
                            lm = result;
                        } else {
                            lm.setMessageSetting(result.getMessageSetting());
                            lm.setMessageNotifiactionMode(result.getMessageNotificationMode());
                            lm.setRole(result.getRole());
                        }
                        if (writeLock != null) {
                            synchronized(writeLock) {
                                TaskManager.this.mDataSource.insertOrUpdateGroupMemberMeta(lm);
                            }
                        } else {
                            TaskManager.this.mDataSource.insertOrUpdateGroupMemberMeta(lm);
                        }
                        TaskManager.this.updateResultFromThread(64, lm, true);
                    }
                });
            }
        };
        executeTask(isAsync, selfGroupTask);
    }

    /**
     * Code 63 with no payload on success, the error on failure.
     */
    public void updateMyStateInGroup(GroupMember groupMember, boolean isAsync) {
        UpdateMyStateInGroupTask updateTask = new UpdateMyStateInGroupTask(groupMember) {
            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                TaskManager.this.updateResult(63, null, true);
            }

            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(63, new RemoteErrorData(ex), false);
            }
        };
        executeTask(isAsync, updateTask);
    }

    /**
     * Replaces the group's accepted members and refreshes their user records, then posts code 66.
     * A member-not-exist error is cleared and treated as an empty list, which deletes the local
     * accepted members. The return value is executeTask's, so for async calls it is always true.
     */
    public boolean refreshAcceptedGroupMemberAndUser(final Group group, final Object writeLock, boolean isAsync) {
        ListGroupMemberAndUserTask membersTask = new ListGroupMemberAndUserTask(group.getGroupID()) {
            @Override
            protected void onFailed(Exception ex) {
                if (ServerExceptionUtils.isGroupMemberNotExist(ex)) {
                    this.clearError();
                    onSucceed(new ArrayList<GroupMemberViewData>());
                } else {
                    TaskManager.this.updateResult(66, new RemoteErrorData(ex), false);
                }

            }
            @Override
            protected void onSucceed(final List<GroupMemberViewData> result) {

                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GroupMember> members = new ArrayList<GroupMember>();
                        List<GroupUserMeta> users = new ArrayList<GroupUserMeta>();
                        for (GroupMemberViewData data : result) {
                            members.add(data.member);
                            users.add(data.user);
                        }
                        if (writeLock != null) {
                            synchronized (writeLock) {
                                TaskManager.this.saveGroupMembers(group, members, true);
                            }
                        } else {
                            TaskManager.this.saveGroupMembers(group, members, true);
                        }
                        TaskManager.this.saveGroupUsers(users);
                        TaskManager.this.updateResultFromThread(66, null, true);
                    }
                });
            }
        };
        return executeTask(isAsync, membersTask);
    }

    /**
     * Same as refreshAcceptedGroupMemberAndUser for invited members, reported under code 67; it
     * returns nothing.
     */
    public void refreshInvitedGroupMember(final Group group, final Object writeLock, boolean isAsync) {
        ListInviteGroupMemberAndUserTask membersTask = new ListInviteGroupMemberAndUserTask(group.getGroupID()) {
            @Override
            protected void onFailed(Exception ex) {
                if (ServerExceptionUtils.isGroupMemberNotExist(ex)) {
                    onSucceed(new ArrayList<GroupMemberViewData>());
                } else {
                    TaskManager.this.updateResult(67, new RemoteErrorData(ex), false);
                }
            }
            @Override
            protected void onSucceed(final List<GroupMemberViewData> result) {
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GroupMember> members = new ArrayList<GroupMember>();
                        List<GroupUserMeta> users = new ArrayList<GroupUserMeta>();
                        for (GroupMemberViewData data : result) {
                            members.add(data.member);
                            users.add(data.user);
                        }
                        if (writeLock != null) {
                            synchronized (writeLock) {
                                TaskManager.this.saveGroupMembers(group, members, false);
                            }
                        } else {
                            TaskManager.this.saveGroupMembers(group, members, false);
                        }
                        TaskManager.this.saveGroupUsers(users);
                        TaskManager.this.updateResultFromThread(67, null, true);
                    }
                });
            }
        };
        executeTask(isAsync, membersTask);
    }

    /**
     * Replaces the stored members of one acceptance state. The current user's message setting and
     * notification mode come from the local record so server data does not reset them. Old rows
     * are deleted first, outside the insert transaction; an empty new list leaves none. Exceptions
     * are only logged.
     */
    private void saveGroupMembers(Group group, List<GroupMember> members, boolean accepted) {
        try {
            List<GroupMember> localMembers = mDataSource.getAllGroupMemberByGroupId(group.getGroupID(), accepted);
            if (localMembers != null && localMembers.size() > 0) {
                HashMap<String, GroupMember> map = new HashMap<String, GroupMember>();
                for (GroupMember member : localMembers) {
                    map.put(member.getUserID(), member);
                }
                for(GroupMember member : members) {
                    if (map.containsKey(member.getUserID())) {
                        GroupMember lm = map.get(member.getUserID());
                        // Only the current user's own settings are preserved; other members take
                        // the server values.
                        if (member.getUserID().equals(yNote.getUserId_2())) {
                            member.setMessageSetting(lm.getMessageSetting());
                            member.setMessageNotifiactionMode(lm.getMessageNotificationMode());
                        }
                    }
                }
                mDataSource.deleteAllGroupMemberMetaByGroupId(group.getGroupID(), accepted);
            }
            if (members != null && members.size() > 0) {
                mDataSource.beginTransaction();
                try {
                    for(GroupMember member : members) {
                        member.setAccepted(accepted);
                        mDataSource.insertOrUpdateGroupMemberMeta(member);
                    }
                    mDataSource.setTransactionSuccessful();
                } finally {
                    mDataSource.endTransaction();
                }
            }
        } catch (Exception e) {
            L.e(this, e);
        }
    }

    /**
     * Refreshes each user through GroupUserMeta.refreshGroupUserMeta inside one transaction; an
     * exception is logged and the transaction is not marked successful.
     */
    private void saveGroupUsers(List<GroupUserMeta> users) {
        mDataSource.beginTransaction();
        try {
            for (int i = 0; i < users.size(); i++) {
                GroupUserMeta user = users.get(i);
                GroupUserMeta.refreshGroupUserMeta(user);
            }
            mDataSource.setTransactionSuccessful();
        } catch (Exception e) {
            L.e(this, e);
        } finally {
            mDataSource.endTransaction();
        }
    }

    /**
     * After server removal, deletes the member locally, lowers the group's member count by one and
     * posts code 68 with the member; local errors are only logged.
     */
    public void removeGroupMember(final GroupMember member, boolean isAsync) {
        RemoveGroupMemberTask removeMemberTask = new RemoveGroupMemberTask(member.getGroupID(), member.getUserID()) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(68, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TaskManager.this.mDataSource.deleteGroupMemberMeta(member);
                            Group group = TaskManager.this.mDataSource.getGroupById(member.getGroupID());
                            if (group != null) {
                                group.setMemberCount(group.getMemberCount() - 1);
                                TaskManager.this.mDataSource.insertOrUpdateGroup(group);
                            }
                            TaskManager.this.updateResultFromThread(68, member, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.e(e, "delete group member meta failed");
                        }
                    }
                });
            }
        };
        executeTask(isAsync, removeMemberTask);
    }

    /**
     * The current user is fetched with CheckMyInfoTask, anyone else with CheckOtherUserInfoTask;
     * the stored user meta is refreshed and the result posted under code 62.
     */
    public void refreshGroupUserMeta(final GroupUserMeta userMeta, boolean isAsync) {
        String userId = userMeta.getUserID();
        if (userId.equals(YNoteApplication.getInstance().getUserId_2())) {
            CheckMyInfoTask checkMyInfoTask = new CheckMyInfoTask(true) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    super.onSucceed(result);
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupUserMeta.refreshGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(62, result, true);
                        }
                    });
                }

                @Override
                protected void onFailed(Exception ex) {
                    super.onFailed(ex);
                    TaskManager.this.updateResult(62, new RemoteErrorData(ex), false);
                }
            };
            executeTask(isAsync, checkMyInfoTask);
        } else {
            CheckOtherUserInfoTask checkOtherUserTask = new CheckOtherUserInfoTask(userId) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupUserMeta.refreshGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(62, result, true);
                        }
                    });
                }

                @Override
                protected void onFailed(Exception ex) {
                    TaskManager.this.updateResult(62, new RemoteErrorData(ex), false);
                }
            };
            executeTask(isAsync, checkOtherUserTask);
        }
    }

    /**
     * Fetches organization department info newer than lut. A non-null result is stored, re-read
     * and posted under code 123; null is ignored.
     */
    public void refreshGroupOrgDeptInfo(GroupOrgDeptInfo mGroupOrgDeptInfo, boolean isAsync) {
        final String userId = mGroupOrgDeptInfo.getUserId();
        long lut = mGroupOrgDeptInfo.getLut();
        GetOrgDeptInfoTask getOrgDeptInfoTask = new GetOrgDeptInfoTask(userId, lut) {
            @Override
            protected void onSucceed(final GroupOrgDeptInfo result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != result) {
                            GroupOrgDeptInfo.refreshOrgDeptInfo(result);
                            GroupOrgDeptInfo newResult = GroupOrgDeptInfo.getGroupOrgDeptInfo(result);
                            TaskManager.this.updateResultFromThread(123, newResult, true);
                        }
                    }
                });
            }

            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(123, new RemoteErrorData(ex), false);
            }
        };
        executeTask(isAsync, getOrgDeptInfoTask);
    }

    /**
     * An empty alias deletes the alias on the server, a non-empty one updates it. Success stores
     * the returned user meta and posts code 61; only the update path reports failures.
     */
    public void updateUserAliasName(GroupUserMeta userMeta, boolean isAsync) {
        if (TextUtils.isEmpty(userMeta.getAliasName())) {
            DeleteGroupUserAliasTask deleteTask = new DeleteGroupUserAliasTask(userMeta) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(61, result, true);
                        }
                    });
                }
            };
            executeTask(isAsync, deleteTask);
        } else {
            UpdateGroupUserAliasTask updateTask = new UpdateGroupUserAliasTask(userMeta) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(61, result, true);
                        }
                    });
                }
                @Override
                protected void onFailed(Exception ex) {
                    TaskManager.this.updateResult(61, new RemoteErrorData(ex), false);
                }
            };
            executeTask(isAsync, updateTask);
        }
    }

    /**
     * Updates the fields selected by mask, stores the result and posts code 61.
     */
    public void updateMyInfo(GroupUserMeta userMeta, final int mask, boolean isAsync) {
        UpdateMyInfoTask task = new UpdateMyInfoTask(userMeta, mask, null) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(61, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(final GroupUserMeta result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                        TaskManager.this.updateResultFromThread(61, result, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    /**
     * Like updateMyInfo for real-info fields, reported under code 124.
     */
    public void updateMyRealInfo(GroupUserMeta userMeta, final int mask, boolean isAsync) {
        UpdateMyRealInfoTask task = new UpdateMyRealInfoTask(userMeta, mask) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(124, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(final GroupUserMeta result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                        TaskManager.this.updateResultFromThread(124, result, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    /**
     * Syncs recent P2P sessions and reports code 99 with no payload. Neither path goes through
     * executeTask, so mManager does not track the async run and the sync run's result is only
     * reported.
     */
    public void refreshP2PChatSessions(boolean isAsync) {
        SyncRecentP2PMessageTask syncTask = new SyncRecentP2PMessageTask() {
            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(99, null, true);
            }

            @Override
            protected void onFailed(Exception ex) {
                TaskManager.this.updateResult(99, null, false);
            }
        };
        if (isAsync) {
            syncTask.execute();
        } else {
            syncTask.syncExecute();
        }
    }

    /**
     * Rebuilds organizations and groups from the server in one task, run in the background or
     * inline, then reports code 72. Without network it returns null and changes nothing.
     */
    public void refreshAllOrgGroupInfo(boolean isAsync) {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {
            @Override
            protected Boolean onExecute() throws Exception {
                Boolean result = true;
                if (!YNoteApplication.getInstance().isNetworkAvailable()) {
                    result = null;
                } else {
                    // Every organization the server returned is saved and its id remembered for
                    // the deletion pass below.
                    ListOrgTask listOrgTask = new ListOrgTask();
                    List<Organization> orgList = listOrgTask.syncExecute();
                    HashSet<Long> set = new HashSet<Long>();
                    if (orgList != null) {
                        TaskManager.this.mDataSource.beginTransaction();
                        try {
                            for (Organization org : orgList) {
                                TaskManager.this.mDataSource.insertOrUpdateOrganization(org);
                                set.add(org.getId());
                            }
                            TaskManager.this.mDataSource.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            TaskManager.this.mDataSource.endTransaction();
                        }
                    }
                    List<Organization> orgs = TaskManager.this.mDataSource.getAllOrgs();
                    // Deletes stored organizations the server did not return. When the fetch
                    // succeeds but yields null, every stored organization is deleted.
                    if (orgList != null) {
                        for (Organization org : orgs) {
                            if (!set.contains(org.getId())) {
                                TaskManager.this.mDataSource.deleteOrganization(org);
                            }
                        }
                    } else if (listOrgTask.isSucceed()) {
                        for (Organization org : orgs) {
                            TaskManager.this.mDataSource.deleteOrganization(org);
                        }
                    }
                    // Each fetched group keeps the local unread count and draft sync time; when
                    // the local update time is later, that time and a non-empty local photo are
                    // kept too.
                    List<Group> groups = new ListGroupTask().syncExecute();
                    if (groups != null) {
                        for (Group group : groups) {
                            Group lg = TaskManager.this.mDataSource.getGroupById(group.getGroupID());
                            if (lg != null) {
                                group.setUnReadMsg(lg.getUnReadMsg());
                                group.setLatestSyncDraftTime(lg.getLatestSyncDraftTime());
                                if (lg.getUpdateTime() > group.getUpdateTime()) {
                                    group.setUpdateTime(lg.getUpdateTime());
                                    if (!TextUtils.isEmpty(lg.getPhoto()))
                                        group.setPhoto(lg.getPhoto());
                                }
                            }
                            // The expired flag comes from the organization with the group's org id
                            // in this fetch.
                            if(null != orgList) {
                                for(Organization org : orgList) {
                                    if(org.getId() == group.getOrgId()) {
                                        group.setOrgExpired(org.isExpired());
                                        break;
                                    }
                                }
                            }
                            // Organization groups also start a background task-list pull.
                            if (group.isOrgGroup()) {
                                TaskManager.this.pullGtasklistAndGtask(group.getGroupID());//同步任务列表
                            }
                        }
                        // Latest messages not yet stored are inserted, and those written by other
                        // users raise a notification.
                        List<GroupChatMsg> lastMsgs = new GetGroupLastMessageTask().syncExecute();
                        if (lastMsgs != null) {
                            TaskManager.this.mDataSource.beginTransaction();
                            try {
                                for (GroupChatMsg msg : lastMsgs) {
                                    if (!TaskManager.this.mDataSource.hasGroupChatMsg(msg.getGroupID(), msg.getMsgID())) {
                                        if (TaskManager.this.mDataSource.insertOrUpdateGroupChatMsg(msg)) {
                                            if (!TaskManager.this.yNote.getUserId_2().equals(msg.getUser().getUserID())) {
                                                PushMsgParserService.notifyGroupChatMsg(TaskManager.this.yNote, msg);
                                            }
                                        }
                                    }
                                }
                                TaskManager.this.mDataSource.setTransactionSuccessful();
                            } catch(Exception e) {
                                e.printStackTrace();
                            } finally {
                                TaskManager.this.mDataSource.endTransaction();
                            }
                        }
                        // All groups are replaced in one transaction: deleteAllGroup(false) and
                        // the inserts commit together. If the group list could not be fetched,
                        // stored groups are left as they are.
                        TaskManager.this.mDataSource.beginTransaction();
                        try {
                            TaskManager.this.mDataSource.deleteAllGroup(false);
                            for(Group group : groups) {
                                TaskManager.this.mDataSource.insertOrUpdateGroup(group);
                            }
                            TaskManager.this.mDataSource.setTransactionSuccessful();
                        } finally {
                            TaskManager.this.mDataSource.endTransaction();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onFailed(Exception ex) {
                TaskManager.this.updateResult(72, null, false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(72, null, true);
            }
        };
        executeTask(isAsync, task);
    }

    /*
     * 异步任务管理类
     *
     */
    public void pullGtasklistAndGtask(final long groupId) {
        // Fetches a group's task lists and all its tasks and replaces each set separately: a
        // non-null result clears and refills its table in its own transaction. The result is true
        // if either set was replaced; code 114 reports it.
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(114, null, result);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(114, null, false);
            }

            protected Boolean onExecute() throws Exception {
                List<GtasklistMeta> gtlList = new ListGtasklistTask(groupId).syncExecute();
                List<GtaskMeta> gtList = ListGtasksTask.newListInGtasklistTask(groupId, -1).syncExecute();

                boolean result = false;
                DataSource datasource = YNoteApplication.getInstance().getDataSource();
                if (gtlList != null) {
                    datasource.beginTransaction();
                    try {
                        datasource.clearGtasklistMetaInGroup(groupId);
                        for (GtasklistMeta meta: gtlList) {
                            datasource.insertOrUpdateGtasklistMeta(meta);
                        }
                        datasource.setTransactionSuccessful();
                        result = true;
                    } finally {
                        datasource.endTransaction();
                    }
                }

                if (gtList != null) {
                    datasource.beginTransaction();
                    try {
                        datasource.clearGtaskMetaInGroup(groupId);
                        for (GtaskMeta meta: gtList) {
                            datasource.insertOrUpdateGtaskMeta(meta);
                        }
                        datasource.setTransactionSuccessful();
                        result = true;
                    } finally {
                        datasource.endTransaction();
                    }
                }

                return result;
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * Replaces the current user's tasks when the request succeeds, deleting them all if the list
     * is null; a failed request leaves them. Code 115 with the boolean.
     */
    public void pullMyGtasks() {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(115, null, result);
            }

            @Override
            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(115, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                ListMyGtasksTask task = new ListMyGtasksTask();
                List<GtaskMeta> list = task.syncExecute();
                boolean result = false;
                if (task.isSucceed()) {
                    YNoteApplication ynote = YNoteApplication.getInstance();
                    DataSource datasource = ynote.getDataSource();

                    datasource.beginTransaction();
                    try {
                        datasource.deleteGtaskByUser(ynote.getUserId_2());
                        if (list != null) {
                            for (GtaskMeta meta: list) {
                                datasource.insertOrUpdateGtaskMeta(meta);
                            }
                        }
                        datasource.setTransactionSuccessful();
                        result = true;
                    } finally {
                        datasource.endTransaction();
                    }
                }
                return result;
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * Runs pullGtaskSync in the background and reports code 112 with the meta.
     */
    public void pullGtask(final long groupId, final long gtaskId) {
        LocalTask<Void, GtaskMeta> innerTask = new LocalTask<Void, GtaskMeta>() {
            protected GtaskMeta onExecute() throws Exception {
                return pullGtaskSync(groupId, gtaskId);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(112, null, false);
            }

            protected void onSucceed(GtaskMeta result) {
                TaskManager.this.updateResult(112, result, true);
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * A successful fetch stores the task, or deletes it locally when the server returns none; a
     * failed fetch changes nothing. Returns the fetched meta, which is null in both of the other
     * cases.
     */
    public GtaskMeta pullGtaskSync(long groupId, long gtaskId) {
        PullGtaskTask task = PullGtaskTask.newPullGtaskTask(groupId, gtaskId);
        GtaskMeta meta = task.syncExecute();
        if (task.isSucceed()) {
            DataSource datasource = YNoteApplication.getInstance().getDataSource();
            if (meta != null) {
                datasource.insertOrUpdateGtaskMeta(meta);
            } else {
                datasource.deleteGtaskMeta(groupId, gtaskId);
            }
        }
        return meta;
    }

    /**
     * Stores the fetched list meta without checking the request's success and reports code 107
     * with no payload.
     */
    public void pullGtasklist(final long groupId, final long gtasklistId) {
        LocalTask<Void, GtasklistMeta> innerTask = new LocalTask<Void, GtasklistMeta>() {
            protected GtasklistMeta onExecute() throws Exception {
                PullGtasklistTask task = PullGtasklistTask.newPullGtasklistTask(groupId, gtasklistId);
                GtasklistMeta meta = task.syncExecute();
                mDataSource.insertOrUpdateGtasklistMeta(meta);
                return meta;
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(107, null, false);
            }

            protected void onSucceed(GtasklistMeta result) {
                TaskManager.this.updateResult(107, null, true);
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * Reports code 105 as success whenever pullGtasklistSync returns without throwing, whatever
     * boolean it returns.
     */
    public void pullGtasklistWithGtask(final long groupId, final long gtasklistId) {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            protected Boolean onExecute() throws Exception {
                return pullGtasklistSync(groupId, gtasklistId);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(105, null, false);
            }

            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(105, null, true);
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * A list that still exists is stored with its tasks in one transaction and true returned;
     * tasks missing from the server are not removed here. A list the server no longer returns is
     * deleted locally with its tasks and false returned; a failed request returns false.
     */
    public boolean pullGtasklistSync(long groupId, long gtasklistId) {
        PullGtasklistTask task = PullGtasklistTask.newPullGtasklistTask(groupId, gtasklistId);
        GtasklistMeta meta = task.syncExecute();
        boolean result = false;
        if (task.isSucceed()) {
            if (meta != null) {
                List<GtaskMeta> list = ListGtasksTask.newListInGtasklistTask(groupId, gtasklistId).syncExecute();

                mDataSource.beginTransaction();
                try {
                    mDataSource.insertOrUpdateGtasklistMeta(meta);
                    if (list != null) {
                        for (GtaskMeta gtaskMeta: list) {
                            mDataSource.insertOrUpdateGtaskMeta(gtaskMeta);
                        }
                    }
                    result = true;
                    mDataSource.setTransactionSuccessful();
                } finally {
                    mDataSource.endTransaction();
                }
            } else {
                mDataSource.deleteGtasklistMeta(groupId, gtasklistId);
                mDataSource.deleteGtaskMetaByList(groupId, gtasklistId);
            }
        }
        return result;
    }

    /**
     * Pulls all comments of a task in pages of 20, walking a cursor kept in the data source, then
     * replaces the task's local comments with everything gathered. Code 104 reports the boolean.
     */
    public void pullAllGtaskComments(final long groupId, final long taskId) {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(104, null, result.booleanValue());
            }

            @Override
            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(104, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                long lastId = 0;
                boolean anySucceed = false;
                List<GtaskComment> allCommentList = new ArrayList<>();
                while (true) {
                    // lastId starts at 0 and afterwards comes from the data source, after the
                    // first comment of each page has been saved as the sync marker.
                    PullRecentGtaskCommentsTask task = new PullRecentGtaskCommentsTask(groupId, taskId, lastId, 20);
                    List<GtaskComment> list = task.syncExecute();
                    anySucceed |= task.isSucceed();
                    // Paging stops on a failed request, an empty page, or a page whose first id
                    // equals the cursor, which means no progress was made.
                    if (task.isSucceed() && list != null && list.size() > 0 && list.get(0).getId() != lastId) {
                        for (GtaskComment comment : list) {
                            allCommentList.add(comment);
                        }
                        mDataSource.updateOrInsertLatestCommentIdForSync(list.get(0));
                        lastId = mDataSource.getLatestCommentIdForSync(groupId, taskId);
                    } else {
                        break;
                    }
                }

                // Replaces the task's local comments with everything gathered once any page
                // request succeeded. If the first page is empty, the task is left with no local
                // comments; if every request failed, nothing is changed.
                if (!anySucceed) {
                    return false;
                }
                mDataSource.beginTransaction();
                try {
                    mDataSource.deleteGtaskCommentByTaskId(groupId, taskId);
                    for (GtaskComment comment : allCommentList) {
                        mDataSource.insertOrUpdateGtaskComment(comment);
                    }
                    mDataSource.setTransactionSuccessful();
                }finally {
                    mDataSource.endTransaction();
                }
                // Returns true whenever a request succeeded and no exception was thrown, even if
                // nothing was fetched.
                return true;
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * Sends the finished flag through pushGtaskUpdate.
     */
    public void pushGtaskFinishStatusUpdate(long groupId, long taskId, boolean finished) {
        UpdateGtaskTask task = UpdateGtaskTask.newUpdateFinishStatusTask(groupId, taskId, finished);
        pushGtaskUpdate(task);
    }

    /**
     * Sends a new expected finish time through pushGtaskUpdate.
     */
    public void pushGtaskExpectFinishTimeUpdate(long groupId, long taskId, long time) {
        UpdateGtaskTask task = UpdateGtaskTask.newUpdateTime(groupId, taskId, time);
        pushGtaskUpdate(task);
    }

    /**
     * Runs the prepared update synchronously inside a background LocalTask, stores the returned
     * meta and reports code 112, with success meaning a meta came back.
     */
    private void pushGtaskUpdate(final UpdateGtaskTask task) {
        LocalTask<Void, GtaskMeta> innerTask = new LocalTask<Void, GtaskMeta>() {
            protected void onSucceed(GtaskMeta meta) {
                TaskManager.this.updateResult(112, meta, meta != null);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(112, null, false);
            }

            protected GtaskMeta onExecute() throws Exception {
                GtaskMeta meta = task.syncExecute();
                if (meta != null) {
                    YNoteApplication ynote = YNoteApplication.getInstance();
                    DataSource datasource = ynote.getDataSource();
                    datasource.insertOrUpdateGtaskMeta(meta);
                }
                return meta;
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * Renames the list through pushGtasklistUpdate.
     */
    public void pushGtasklistRenameUpdate(long groupId, long gtasklistId, String title) {
        UpdateGtasklistTask task = UpdateGtasklistTask.newRenameGtasklistTask(
                groupId, gtasklistId, title);
        pushGtasklistUpdate(task);
    }

    /**
     * Same pattern for lists: stores the returned meta and reports code 106, with success meaning
     * a meta came back.
     */
    private void pushGtasklistUpdate(final UpdateGtasklistTask task) {
        LocalTask<Void, GtasklistMeta> innerTask = new LocalTask<Void, GtasklistMeta>() {
            protected void onSucceed(GtasklistMeta meta) {
                TaskManager.this.updateResult(106, meta, meta != null);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(106, null, false);
            }

            protected GtasklistMeta onExecute() throws Exception {
                GtasklistMeta meta = task.syncExecute();
                if (meta != null) {
                    mDataSource.insertOrUpdateGtasklistMeta(meta);
                }
                return meta;
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * Sends the comment; only a successful response with a comment is stored, and code 116 carries
     * it or null.
     */
    public void pushGtaskComment(final GtaskComment comment, final String targets) {
        LocalTask<Void, GtaskComment> innerTask = new LocalTask<Void, GtaskComment>() {
            protected void onSucceed(GtaskComment result) {
                TaskManager.this.updateResult(116, result, true);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(116, null, false);
            }

            protected GtaskComment onExecute() throws Exception {
                SendGtaskCommentTask task = new SendGtaskCommentTask(comment, targets);
                GtaskComment sentComment = task.syncExecute();
                if (task.isSucceed() && sentComment != null) {
                    DataSource dataSource = YNoteApplication.getInstance().getDataSource();
                    dataSource.insertOrUpdateGtaskComment(sentComment);
                } else {
                    sentComment = null;
                }
                return sentComment;
            }
        };
        executeTask(true, innerTask);
    }

    /**
     * On success the task's list is re-pulled in the background and code 110 reports the task. A
     * ServerException is reported as RemoteErrorData with the server error code and the builder's
     * list id as extra data; other failures report null.
     */
    public void createGtask(final GtaskMeta.GtaskBuilder builder) {
        CreateGtaskTask task = new CreateGtaskTask(builder) {
            @Override
            protected void onSucceed(GtaskMeta result) {
                pullGtasklist(result.getGroupId(), result.getTasklistId());
                TaskManager.this.updateResult(110, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                    //设置额外数据: 所属任务列表id
                    error.setExtraData(builder.getGtasklistId());
                }
                TaskManager.this.updateResult(110, error, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Creates a list without a description.
     */
    public void createGtasklist(long groupId, String title) {
        createGtasklist(groupId, title, null);
    }

    /**
     * Code 108 with the new list, or RemoteErrorData with the server code for a ServerException
     * and null otherwise.
     */
    public void createGtasklist(long groupId, String title, String desc) {
        CreateGtasklistTask task = new CreateGtasklistTask(groupId, title, desc) {
            @Override
            protected void onSucceed(GtasklistMeta result) {
                TaskManager.this.updateResult(108, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(108, error, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Code 117, with the same error shape as createGtasklist.
     */
    public void deleteGtaskComment(final GtaskComment comment) {
        DeleteGtaskCommentTask task = new DeleteGtaskCommentTask(comment) {
            @Override
            protected void onSucceed(GtaskComment result) {
                TaskManager.this.updateResult(117, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(117, error, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Re-pulls the task's list after deletion and reports code 111.
     */
    public void deleteGtask(final long groupId, final long gtaskId) {
        DeleteGtaskTask task = new DeleteGtaskTask(groupId, gtaskId) {
            @Override
            protected void onSucceed(GtaskMeta result) {
                pullGtasklist(result.getGroupId(), result.getTasklistId());
                TaskManager.this.updateResult(111, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(111, error, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Re-pulls both the list named in the result and the target list, then reports code 113.
     */
    public void moveGtask(final long groupId, final long gtaskId, final long targetGtasklistId) {
        MoveGtaskTask task = new MoveGtaskTask(groupId, gtaskId, targetGtasklistId) {
            @Override
            protected void onSucceed(GtaskMeta result) {
                pullGtasklist(result.getGroupId(), result.getTasklistId());
                pullGtasklist(result.getGroupId(), targetGtasklistId);
                TaskManager.this.updateResult(113, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(113, error, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Code 109, with the same error shape.
     */
    public void deleteGtasklist(final long groupId, final long gtasklistId) {
        DeleteGtasklistTask task = new DeleteGtasklistTask(groupId, gtasklistId) {
            @Override
            protected void onSucceed(GtasklistMeta result) {
                TaskManager.this.updateResult(109, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(109, error, false);
            }
        };
        executeTask(true, task);
    }
    
    /**
     * Synchronously pulls changed group files in pages of 500, starting from the last update time
     * and entry id stored for the group. Each page is saved with the new cursor in one
     * transaction; entries marked deleted are collected and handled after paging. A failed or
     * empty page ends the loop with only a log line.
     */
    public void syncPullGroupFile(long groupId) {
        //批量删除
        List<GroupFileMeta> toDeleteMetaList = new ArrayList<>();
        boolean hasNext;
        do{
            // The cursor is reread from the data source on every page, so it picks up the values
            // stored by the previous page.
            GroupExt lastUpdateInfo = mDataSource.getGroupNotesLastUpdateInfo(groupId);
            ListRecentGroupFileTask task = new ListRecentGroupFileTask(groupId, lastUpdateInfo.getNotesLastUpdateTime(), lastUpdateInfo.getNotesLastUpdateId(), 500);
            GroupFileSyncData syncData = task.syncExecute();
            if (task.isSucceed() && syncData != null && syncData.size() > 0) {
                List<GroupFileMeta> groupFileMetaList = syncData.getUpdatedDocs();
                List<GroupFileMeta> partlyToDeleteMetaList = new ArrayList<>();
                mDataSource.beginTransaction();
                try {
                    for (GroupFileMeta meta : groupFileMetaList) {
                        mDataSource.insertOrUpdateGroupFileMeta(meta);
                        if (meta.isDeleted()) {
                            partlyToDeleteMetaList.add(meta);
                        }
                    }
                    mDataSource.updateGroupNotesLastUpdateInfo(groupId, syncData.getLastUpdateTime(), syncData.getLastEntryIdIfHasNext());
                    mDataSource.setTransactionSuccessful();
                    if (partlyToDeleteMetaList.size() > 0) {
                        toDeleteMetaList.addAll(partlyToDeleteMetaList);
                    }
                } finally {
                    mDataSource.endTransaction();
                }
                hasNext = syncData.hasNext();
            }else{
                hasNext = false;
                Exception e = task.getException();
                if (e != null) {
                    L.e(this, e.toString());
                }
            }
        }while (hasNext);
        if (toDeleteMetaList.size() > 0) {
            for (GroupFileMeta meta : toDeleteMetaList) {
                // A deleted directory still being uploaded or downloaded is saved instead of
                // removed; other deleted entries are removed, and domain-0 entries also lose their
                // published note.
                if (meta.isDir() && (UploadGroupFileTaskManager.getInstance().isUploading(meta)
                        || DownloadGroupFileTaskManager.getInstance().isDownloading(meta))) {
                    mDataSource.insertOrUpdateGroupFileMeta(meta);
                } else {
                    mDataSource.deleteGroupFile(meta);
                    if (meta.getDomain() == 0) {
                        mDataSource.deletePublishedGroupNoteById(meta.getFileID());
                    }
                }
            }
        }
    }
    
    /**
     * Saves and posts code 79 to the main thread.
     */
    public void persistAndNotifyGroupFileUpdated(GroupFileMeta meta) {
        mDataSource.insertOrUpdateGroupFileMeta(meta);
        updateResultFromThread(79, meta, true);
    }

    /**
     * Pulls comments created after the newest stored one, stores them and reports code 97;
     * failures report nothing.
     */
    public void pullGroupFileComment(long groupId, final long fileId, boolean async) {
        long lastCreateTime = mDataSource.getLatestCreateTimeForGroupFileComments(fileId);
        ListRecentGroupFileCommentTask task = new ListRecentGroupFileCommentTask(groupId, fileId, lastCreateTime) {
            @Override
            protected void onSucceed(List<GroupFileComment> o) {
                for (GroupFileComment comment : o) {
                    mDataSource.insertOrUpdateGroupFileComment(comment);
                }
                TaskManager.this.updateResult(97, null, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
            }
        };
        executeTask(async, task);
    }

    /**
     * 删除共享笔记评论
     *
     */
    public void deleteGroupFileComment(final Activity activity,
            final GroupFileComment comment) {
        // The Activity is held weakly so the task does not keep it alive; the dialog is dismissed
        // only while the activity is still referenced and the dialog showing.
        final WeakReference<Activity> actRef = new WeakReference<Activity>(
                activity);
        final YNoteProgressDialog dialog = YDocDialogUtils
                .createWaitingDialog(activity,
                        yNote.getString(R.string.is_deleting));
        dialog.show();
        RemoveGroupFileCommentTask task = new RemoveGroupFileCommentTask(comment) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (actRef.get() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSucceed(Boolean result) {
                // Deletion is stored as a deleted flag on the comment rather than by removing the
                // row; code 95 carries the comment either way.
                comment.setDeleted(true);
                mDataSource.insertOrUpdateGroupFileComment(comment);
                TaskManager.this.updateResult(95, comment, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                TaskManager.this.updateResult(95, comment, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Shows a waiting dialog, posts the comment, stores the server copy and reports code 96;
     * failure reports null.
     */
    public void addGroupFileComment(Activity activity, GroupFileComment comment, String targets) {
        final WeakReference<Activity> actRef = new WeakReference<Activity>(activity);

        final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(activity, yNote.getString(R.string.publishing));
        dialog.show();

        AddGroupFileCommentTask task = new AddGroupFileCommentTask(comment, targets) {
            @Override
            protected void onPostExecute(GroupFileComment result) {
                super.onPostExecute(result);
                if (actRef.get() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSucceed(GroupFileComment result) {
                mDataSource.insertOrUpdateGroupFileComment(result);
                updateResult(96, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                updateResult(96, null, false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Deleted revisions are removed locally; the others keep the local transmit id and dirty flag
     * before being saved.
     */
    public void pullGroupFileRevision(long groupID, long fileID, boolean async) {
        ListGroupFileRevisionTask task = new ListGroupFileRevisionTask(groupID, fileID) {
            @Override
            protected void onSucceed(List<GroupFileMeta> list) {
                for (GroupFileMeta meta : list) {
                    if (meta.isDeleted()) {// 删除节点，后续不入库
                        mDataSource.deleteGroupFile(meta);
                    } else {// 保留本地的特殊属性
                        GroupFileMeta existMeta = mDataSource.getGroupFileMetaById(meta.getFileID(), meta.getVersion());
                        if (existMeta != null) {
                            meta.setTransmitId(existMeta.getTransmitId());
                            meta.setDirty(existMeta.isDirty());
                        }
                        mDataSource.insertOrUpdateGroupFileMeta(meta);
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
            }
        };
        executeTask(async, task);
    }

    /**
     * 目录创建
     *
     * @param meta
     */
    public void createGroupDirectory(GroupFileMeta meta, boolean sendMsg, boolean async) {
        // Creates the directory, stores the server's meta and reports code 73; a ServerException
        // is reported with its error code, other failures with null.
        CreateGroupFileMetaTask createDirectoryTask = new CreateGroupFileMetaTask(meta, false, sendMsg) {
            @Override
            protected void onSucceed(GroupFileMeta result) {
                mDataSource.insertOrUpdateGroupFileMeta(result);
                updateResult(73, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);

                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }

                updateResult(73, error, false);
            }
        };
        executeTask(async, createDirectoryTask);
    }

    /**
     * Renames a group file. Entries never uploaded (negative id) that are not drafts are renamed
     * locally only; otherwise the server is asked first and the local copy follows. Code 78
     * reports the result.
     */
    public void updateGroupFileName(final GroupFileMeta meta, final String newName, boolean sendMsg, boolean async) {
        final String oldName = meta.getFileName();
        // 本地新建、尚未上传的非草稿文件只在本地改名
        if (meta.getFileID() < 0 && !meta.isDraft()) {
            boolean succeed = true;
            // Notes (domain 0) and directories only change their name; a file's cached copy is
            // copied to the path the new name gives, e.g. from a.txt to b.txt, leaving the old
            // copy. A copy failure skips saving and reports false.
            if (meta.getDomain() == 0 || meta.isDir()) {
                meta.setFileName(newName);
            } else {
                try {
                    String srcPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());
                    //修改文件名后获取新文件路径
                    meta.setFileName(newName);
                    String destPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());

                    FileUtils.copyFile(srcPath, destPath);
                } catch (IOException e) {
                    succeed = false;
                    L.e(this, e.toString());
                }
            }
            if (succeed) {
                succeed = mDataSource.insertOrUpdateGroupFileMeta(meta);
            }
            updateResult(78, meta, succeed);
        } else {
            //改名前后的文件路径
            String srcPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());
            // The name is set only long enough to compute the destination path and then restored,
            // because the update task receives the meta and the new name separately.
            meta.setFileName(newName);
            final String destPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());
            meta.setFileName(oldName);

            UpdateGroupFileMetaTask updateTask = new UpdateGroupFileMetaTask(meta, newName, false, sendMsg) {
                @Override
                protected void onSucceed(GroupFileMeta result) {
                    // A dirty local entry keeps its dirty flag and local length on the server
                    // result, so unpushed content is not lost.
                    if (meta.isDirty()) {
                        result.setDirty(true);
                        result.setLength(meta.getLength());
                    }
                    // Cache copy failures are only logged; the meta is still saved.
                    if (meta.getDomain() != 0 && !meta.isDir()) {
                        try {
                            FileUtils.copyFile(srcPath, destPath);
                        } catch (IOException e) {
                            L.e(this, e.toString());
                        }
                    }
                    boolean succeed = mDataSource.insertOrUpdateGroupFileMeta(result);
                    updateResult(78, result, succeed);
                }

                @Override
                protected void onFailed(Exception e) {
                    super.onFailed(e);

                    RemoteErrorData error = null;
                    if (e instanceof ServerException) {
                        ServerException serverException = (ServerException) e;
                        error = new RemoteErrorData(serverException);
                        error.setErrorType(serverException.getErrorCode());
                    }

                    updateResult(78, error, false);
                }
            };
            executeTask(async, updateTask);
        }
    }

    /**
     * On success a directory's children are deleted in a background AsyncTask and the entry itself
     * removed, reporting code 77. FILE_ENTRY_NOT_EXIST is handled the same way.
     * TO_DEL_ENTRTY_ALREADY_UPDATE reports a MetaDataWithException holding the meta and the server
     * error; other failures report the meta with false.
     */
    public void deleteGroupFile(GroupFileMeta meta) {
        final GroupFileMeta toDelData = meta;
        DeleteGroupFileTask deleteTask = new DeleteGroupFileTask(meta) {
            @Override
            protected void onSucceed(Boolean result) {
                if (toDelData.isDir()) {// 文件夹下的文件
                    final long groupId = toDelData.getGroupID(), dirId = toDelData.getFileID();
                    new AsyncTask<Void, Long, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            mDataSource.deleteGroupFilesInDir(groupId, dirId);
                            return true;
                        }
                    }.execute();
                }
                mDataSource.deleteGroupFile(toDelData);
                updateResult(77, toDelData, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);

                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    int errCode = serverException.getErrorCode();

                    if (errCode == ServerException.ERROR_CODE.FILE_ENTRY_NOT_EXIST) {
                        if (toDelData.isDir()) {// 文件夹下的文件
                            final long groupId = toDelData.getGroupID(), dirId = toDelData.getFileID();
                            new AsyncTask<Void, Long, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    mDataSource.deleteGroupFilesInDir(groupId, dirId);
                                    return true;
                                }
                            }.execute();
                        }
                        mDataSource.deleteGroupFile(toDelData);
                        updateResult(77, toDelData, true);
                    } else if (errCode == ServerException.ERROR_CODE.TO_DEL_ENTRTY_ALREADY_UPDATE) {
                        MetaDataWithException<GroupFileMeta> me = new MetaDataWithException<GroupFileMeta>();
                        me.meta = toDelData;
                        me.se = serverException;
                        updateResult(77, me, false);
                    } else {
                        updateResult(77, toDelData, false);
                    }
                } else {
                    updateResult(77, toDelData, false);
                }
            }
        };
        executeTask(true, deleteTask);
    }

    /**
     * 修改评论数目
     * @param fileId
     * @param num
     */
    public void updateGroupFileCommentsNum(long fileId, int num) {
        // Only a locally stored file gets the new comment count.
        GroupFileMeta meta = mDataSource.getGroupFileMetaById(fileId);
        if (meta != null) {
            meta.setCommentNum(num);
            mDataSource.insertOrUpdateGroupFileMeta(meta);
        }
    }

    /**
     * Only the group owner uploads a default photo. The bundled asset is copied to a temp file,
     * converted to a .jpg copy, the original deleted, and the jpg path set as the photo for an
     * update with mask 8. Failure deletes the jpg; success copies it into the group info cache and
     * fills the local photo only when it is empty.
     */
    public void uploadDefaultGroupPhoto(Group group) {
        String curId = YNoteApplication.getInstance().getUserId_2();
        if (group == null || !curId.equals(group.getOwnerID())) {
            return;
        }
        DataSource ds = YNoteApplication.getInstance().getDataSource();
        String tmpFile = ds.getTempFileCache().getAbsolutePath(group.getGroupID() + "_" + System.currentTimeMillis());
        // A copy failure is only printed; conversion then runs on whatever the temp path holds.
        try {
            FileUtils.copyFileFromAssetsToSdcard(group.getDefaultAssetsFilePath(), tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        final String tmpUploadFile = tmpFile + ".jpg";//生成用于上传的jpg文件
        ImageUtils.convertImageToJpg(tmpFile, tmpUploadFile);
        FileUtils.deleteFile(tmpFile);//删除原文件
        group.setPhoto(tmpUploadFile);

        UpdateGroupTask task = new UpdateGroupTask(group, 8, null) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                FileUtils.deleteFile(tmpUploadFile);
            }

            @Override
            protected void onSucceed(Group result) {
                super.onSucceed(result);

                try {
                    String dstPath = YNoteApplication.getInstance().getDataSource().getGroupInfoCache().getAbsolutePath(result.genPhotoRelativePath());
                    FileUtils.copyFile(tmpUploadFile, dstPath);
                    FileUtils.deleteFile(tmpUploadFile);
                    Group lg = ds.getGroupById(result.getGroupID());
                    if (lg != null && TextUtils.isEmpty(lg.getPhoto()) && !TextUtils.isEmpty(result.getPhoto())) {
                        lg.setPhoto(result.getPhoto());
                        ds.insertOrUpdateGroup(lg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // Started with execute, so mManager does not track it.
        task.execute();
    }

    /**
     * Posts a comment on a note behind a waiting dialog, stores the result, reports code 118, then
     * refreshes the note's meta from the server.
     */
    public void addFileComment(Activity activity, FileComment comment, String ownerId, String targets, boolean isMyShare) {
        final WeakReference<Activity> actRef = new WeakReference<Activity>(activity);

        final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(activity, yNote.getString(R.string.publishing));
        dialog.show();

        AddFileCommentTask task = new AddFileCommentTask(comment, ownerId, targets, isMyShare) {
            @Override
            protected void onPostExecute(FileComment result) {
                super.onPostExecute(result);
                if (actRef.get() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSucceed(FileComment result) {
                mDataSource.insertOrUpdateFileComment(result);
                updateResult(118, result, true);

                //增加评论后刷新笔记条目
                if (result != null) {
                    pullNoteMeta(mDataSource.getNoteMetaById(result.getFileId()));
                }
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(118, new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }

    /**
     * Pulls comments changed since the stored sync time in pages of 500, saving each page together
     * with the first comment's modify time as the new sync time. Code 120 reports the note and the
     * boolean.
     */
    public void pullFileComment(final NoteMeta noteMeta, boolean async) {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {
            @Override
            protected void onSucceed(Boolean result) {
                updateResult(120, noteMeta, result);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(120, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                String fileId = noteMeta.getNoteId();
                long lastModifyTime = mDataSource.getLastSyncTimeForFileComment(fileId);

                boolean success = true;
                boolean hasMore;
                do {
                    PullFileCommentTask pullTask = new PullFileCommentTask(fileId, noteMeta.getSDKKey(), !noteMeta.isMyData(), lastModifyTime, 500);
                    SyncFileCommentData commentData = pullTask.syncExecute();
                    // A page that fails or comes back empty ends the loop and makes the result
                    // false, so a check that finds nothing new also reports false; a failure is
                    // printed, not thrown.
                    if (pullTask.isSucceed() && commentData != null && commentData.getComments().size() > 0) {
                        List<FileComment> commentList = commentData.getComments();
                        mDataSource.beginTransaction();
                        try {
                            for (FileComment comment : commentList) {
                                mDataSource.insertOrUpdateFileComment(comment);
                            }
                            hasMore = commentData.hasMore();
                            lastModifyTime = commentList.get(0).getModidyTime();
                            mDataSource.insertOrUpdateLastSyncTimeForFileComment(fileId, lastModifyTime);
                            mDataSource.setTransactionSuccessful();
                        } finally {
                            mDataSource.endTransaction();
                        }
                    } else {
                        hasMore = false;
                        try {
                            checkTaskResult(false, pullTask);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        success = false;
                    }
                } while (hasMore);
                return success;
            }
        };
        executeTask(async, task);
    }

    /**
     * Pulls background metas changed since the newest stored one. A new or newer background has
     * its downloaded files deleted and is stored as not downloaded, so it is fetched again. Code
     * 121 with the request's success.
     */
    public void tryToPullNoteBackgroundMetas() {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {

            @Override
            protected void onSucceed(Boolean result) {
                updateResult(121, null, result);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(121, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                long timeStamp = mDataSource.getLastNoteBackgroundModifyTime();
                PullAllNoteBackgroundMetasTask task = new PullAllNoteBackgroundMetasTask(timeStamp);
                List<NoteBackground> backgrounds = task.syncExecute();
                boolean succeed = true;
                if (task.isSucceed()) {
                    if (backgrounds != null && backgrounds.size() > 0) {
                        for (NoteBackground background : backgrounds) {
                            NoteBackground oldBackground = mDataSource.getNoteBackgroundById(background.getId());
                            if (oldBackground == null || background.getModifyTime() > oldBackground.getModifyTime()) {
                                FileUtils.deleteDirectory(mDataSource.getNoteBackGroundPath(background));
                                background.setIsDownload(false);
                                mDataSource.insertOrUpdateNoteBackground(background);
                            }
                        }
                    }
                    succeed = true;
                } else {
                    succeed = false;
                }
                return succeed;
            }

        };
        executeTask(true, task);
    }


    /**
     * Downloads one background and reports code 122 with it and the task's boolean.
     */
    public void pullNoteBackground(NoteBackground background) {
        PullNoteBackgroundTask task = new PullNoteBackgroundTask(background) {

            @Override
            protected void onSucceed(Boolean result) {
                updateResult(122, background, result);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(122, null, false);
            }

        };
        executeTask(true, task);
    }


    /**
     * The callback is optional and receives the app list on success; failures are silent.
     */
    public void pullNeteaseExchangeAppInfos(final GetNeteaseExchangeAppInfosTask.GetAppInfosCallback callback) {
        GetNeteaseExchangeAppInfosTask task = new GetNeteaseExchangeAppInfosTask() {

            @Override
            protected void onSucceed(List<NeteaseExchangeAppInfo> result) {
                if (callback != null) {
                    callback.onSucceed(result);
                }
            }

            @Override
            protected void onFailed(Exception e) {
            }

        };
        executeTask(true, task);
    }

    /**
     * 置换下载事件上传
     *
     * @param appInfo
     */
    public void neteaseExchangeDownloadReport(NeteaseExchangeAppInfo appInfo) {
        // Fire-and-forget background report; the result is not delivered anywhere.
        NeteaseExchangeReportTask task = NeteaseExchangeReportTask
                .newInstanceForDownload(NeteaseExchangeUtils.getDownloadMsg(appInfo));
        executeTask(true, task);
    }

    /**
     * 置换安装事件上传
     *
     * @param appInfo
     */
    public void neteaseExchangeInstallReport(NeteaseExchangeAppInfo appInfo) {
        // Same fire-and-forget report for install events.
        NeteaseExchangeReportTask task = NeteaseExchangeReportTask
                .newInstanceForInstall(NeteaseExchangeUtils.getInstallMsg(appInfo));
        executeTask(true, task);
    }

    /**
     * 置换激活事件上传
     *
     * @param appId
     */
    public void neteaseExchangeActiveReport(String appId) {
        // Same fire-and-forget report for activation events, keyed by app id.
        NeteaseExchangeReportTask task = NeteaseExchangeReportTask
                .newInstanceForActive(NeteaseExchangeUtils.getActiveMsg(appId));
        executeTask(true, task);
    }
}
