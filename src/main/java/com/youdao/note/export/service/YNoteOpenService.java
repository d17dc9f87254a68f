/*
 * Bound service that answers requests from other apps through a Messenger. onBind checks the
 * caller's intent and returns a binder backed by mHandler. Each request's what code picks a query,
 * and the answer goes back in a Bundle to the Messenger in replyTo; requests without replyTo are
 * dropped. Only the snippet lookup runs on a new thread, and the sync request answers twice: 10004
 * when sync starts and 10005 when it ends.
 */
package com.youdao.note.export.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Snippet;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.openapi.YNoteSDKUtils;
import com.youdao.note.task.Syncer;
import com.youdao.note.task.network.GetSnippetTask;

public class YNoteOpenService extends Service {

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the service;
     * incoming messages are queued there and handled one at a time.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Messenger callback = msg.replyTo;
            // Every reply is sent to replyTo, so without it there is nowhere to answer and the
            // request is ignored.
            if (callback == null) {
                return;
            }
            Message toSend;
            Bundle bundle;
            switch (msg.what) {
                case 10000: { // 获取笔记摘要路径

                    // noteId and callback are read before the thread starts, because the Looper
                    // recycles the Message once handleMessage returns.
                    final String noteId = msg.getData().getString("noteId");
                    // getSnippetPath may download the snippet synchronously, so it runs off the
                    // handler thread to keep other requests from waiting.
                    new Thread() {
                        @Override
                        public void run() {
                            String noteSnippetAbsPath = getSnippetPath(noteId);
                            Message noteSnippetAbsPathMsg = Message.obtain(null, 10000);
                            Bundle bundle = new Bundle();
                            // The client must read the reply under this exact key as spelled.
                            bundle.putString("noteSnippedPath",noteSnippetAbsPath);
                            noteSnippetAbsPathMsg.setData(bundle);
                            try {
                                callback.send(noteSnippetAbsPathMsg);
                            } catch (RemoteException e) {
                                // A failed send, for example when the client process has died, is
                                // only logged and never retried.
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
                    break;
                case 10001: // 获取登录用户名
                    String userName = getLoginUserName();
                    Message loginUserMsg = Message.obtain(null, 10001);
                    Bundle loginUserData = new Bundle();
                    loginUserData.putString("userName",userName);
                    loginUserMsg.setData(loginUserData);
                    try {
                        callback.send(loginUserMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10002: // 检查登录状态
                    toSend = Message.obtain(null, 10002);
                    bundle = new Bundle();
                    // isLogin is 1 when logged in, 0 when logged out after an earlier login, and
                    // -1 when the user has never logged in.
                    bundle.putInt("isLogin", checkLoginState());
                    toSend.setData(bundle);
                    try {
                        callback.send(toSend);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10003: // 第三方笔记本是否全部加密
                    String packageName = msg.getData().getString("packageName");
                    toSend = Message.obtain(null, 10003);
                    bundle = new Bundle();
                    bundle.putBoolean("isAllNoteBooksEncrypt", isAllNoteBooksEncrypt(packageName));
                    toSend.setData(bundle);
                    try {
                        callback.send(toSend);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10004: // 开始同步以拉取最新笔记
                    toSend = Message.obtain(null, 10004);
                    // The listener keeps the callback and sends two replies through it, so the
                    // client must keep its Messenger alive until 10005 arrives.
                    sync(new Syncer.SyncListener() {
                        @Override
                        public void onSyncStart(boolean beginSynced) {
                            Message toSend = Message.obtain(null, 10004);
                            Bundle bundle = new Bundle();
                            // Passes on the flag given to onSyncStart, under the key syncResult.
                            bundle.putBoolean("syncResult", beginSynced);
                            toSend.setData(bundle);
                            try {
                                callback.send(toSend);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onSyncEnd() {
                            // 同步结束
                            Message toSend = Message.obtain(null, 10005);
                            Bundle bundle = new Bundle();
                            // The end reply always carries true under syncResult; onSyncEnd gets
                            // no result to pass on.
                            bundle.putBoolean("syncResult", true);
                            toSend.setData(bundle);
                            try {
                                callback.send(toSend);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A caller that fails this intent check never gets a binder, because the SecurityException
        // is thrown out of onBind.
        if (!YNoteSDKUtils.userVerification(intent))
        {
            throw new SecurityException("Access Denied");
        }
        // Each bind gets a new Messenger around the same handler, so all clients share one message
        // queue.
        Messenger callback = new Messenger(mHandler);
        return callback.getBinder();
    }

    private String getSnippetPath(String srcNoteId) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        NoteMeta noteMeta = dataSource.getNoteMetaById(srcNoteId);
        Snippet snippet = dataSource.getSnippet(noteMeta);
        // If the snippet is not present locally, GetSnippetTask fetches it on the calling thread
        // before the path is returned; the same path is returned either way.
        if (!snippet.exist()) {
            GetSnippetTask task = new GetSnippetTask(snippet);
            task.syncExecute();
        }
        return snippet.getAbslutePath();
    }

    private String getLoginUserName(){
        return YNoteApplication.getInstance().getUserName();
    }

    private int checkLoginState() {
        YNoteApplication mYNote = YNoteApplication.getInstance();
        // isEverLogin is checked first, so a user who has never logged in gets -1 whatever isLogin
        // says.
        if (mYNote.isEverLogin()) {
            return mYNote.isLogin() ? 1 : 0;
        } else {
            // 返回第一次安装未登录
            return -1;
        }
    }

    private boolean isAllNoteBooksEncrypt(String packageName){
        YNoteApplication mYNote = YNoteApplication.getInstance();
        return mYNote.isThirdPartyNoteBookAllEncrypted(packageName);
    }

    private void sync(Syncer.SyncListener listener) {
        YNoteApplication ynote = YNoteApplication.getInstance();
        // Hands the listener to the app's sync manager, whose callbacks drive the 10004 and 10005
        // replies.
        ynote.getSyncManager().startSync(true, listener);
    }
}
