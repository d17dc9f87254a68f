/*
 * Adds files to the host activity's note through a ResourceAdder and hands each finished resource
 * to the host, which must implement IAddResource. Once the activity exists, share intents from
 * other apps (one stream or several) are fed to the adder; addResource lets callers add URIs
 * directly. While the adder works, a ProcessingDialog may be shown. Pressing back in it sends a
 * local cancel broadcast, which this delegate receives through its broadcast config and forwards
 * to the adder's onCancel.
 */
package com.youdao.note.activity2.delegate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.note.activity2.ResourceAdder;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.IResourceMeta;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.yz.R;

import java.util.ArrayList;

public class AddResourceDelegate extends BaseDelegate implements BroadcastConfig.BroadcastCallback {
    /**
     * 弹出进度条
     */
    public static class ProcessingDialog extends YNoteProgressDialog {

        /**
         * Used as both extra key and value, so onBroadcast can tell this dialog's cancel broadcast
         * from other DIALOG_CANCELED senders.
         */
        public static final String sProcessingDialogName = "ProcessingDialogName";

        public ProcessingDialog(Context context) {
            super(context);
        }

        @Override
        public void onBackPressed() {
            L.i(this, "Send broadcast : " + "com.youdao.note.action.DIALOG_CANCELED");
            Intent cancel = new Intent("com.youdao.note.action.DIALOG_CANCELED");
            cancel.putExtra(sProcessingDialogName, sProcessingDialogName);
            // sendBroadcastSync dispatches to registered receivers before it returns, so the adder
            // is cancelled before the dialog itself closes.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(cancel);

            super.onBackPressed();
        }
    }

    private ResourceAdder.ResourceAddCallback mResourceAddCallback;

    private ResourceAdder mResourceAdder;
    /**
     * 添加资源接口
     */
    private IAddResource listener;

    public AddResourceDelegate() {
        setHasOptionsMenu(true);
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig()
                .addConfig("com.youdao.note.action.DIALOG_CANCELED", this);
    }

    /**
     * Builds a fresh callback and obtains the adder for the current host activity on every call.
     * Casting the activity to IAddResource throws ClassCastException if the host does not
     * implement it.
     */
    public void initResourceAdder() {
        L.i(this, "Init ResourceAdder");
        listener = (IAddResource) getYNoteActivity();
        mResourceAddCallback = new ResourceAdder.ResourceAddCallback() {

            // Created lazily on the first onShowDialog with an attached activity, then reused by
            // later show and dismiss calls on this callback.
            private YNoteProgressDialog dialog;

            @Override
            public void onFinishOne(IResourceMeta resourceMeta) {
                // Each finished resource goes straight to the host; a meta that is not a
                // BaseResourceMeta fails the cast.
                listener.addResource((BaseResourceMeta) resourceMeta);
            }

            @Override
            public void onFinishAll(IResourceMeta resourceMeta) {
            }

            @Override
            public void onFailed(Exception exception) {
            }

            @Override
            public void onCancle() {

            }

            @Override
            public void onShowDialog() {
                // Without an attached activity no dialog is built, and both show and dismiss
                // become no-ops.
                if (dialog == null && getActivity() != null) {
                    dialog = new ProcessingDialog(getActivity());
                    dialog.setMessage(getActivity().getText(R.string.loading_resource));
                }
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            public void onDismissDialog() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        };
        mResourceAdder = ResourceAdder.getInstance(getYNoteActivity(), mResourceAddCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initResourceAdder();

        // The activity may receive the ACTION_SEND or ACTION_SEND_MULTIPLE
        // intent, which is sent from other applications, for example Gallery
        Intent intent = getIntent();
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // A single shared item arrives as one URI under EXTRA_STREAM; -1 and null are
                // passed for maxSsID and length.
                Uri uri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                L.d(this, "uri is " + uri);
                mResourceAdder.addResourceFromUri(-1, null, uri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                ArrayList<Parcelable> uriList = intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
                // The multi-share list is converted to a Uri array, so every element must be a
                // Uri.
                Uri[] uriArray = uriList.toArray(new Uri[0]);
                mResourceAdder.addResourceFromUri(-1, null, uriArray);
            }
        }
    }

    public void addResource(long maxSsID, String length, Uri... uri) {
        // Re-initialises first so the callback and adder refer to the current host activity before
        // the URIs are queued.
        initResourceAdder();
        mResourceAdder.addResourceFromUri(maxSsID, length, uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBroadcast(Intent intent) {
        L.i(this, "Got broadcast : " + intent.getAction());
        // Only a cancel broadcast carrying the ProcessingDialog tag stops the adder; other
        // DIALOG_CANCELED broadcasts are only logged.
        if ("com.youdao.note.action.DIALOG_CANCELED".equals(intent.getAction())
                && ProcessingDialog.sProcessingDialogName.equals(intent.getStringExtra(ProcessingDialog.sProcessingDialogName))) {
            mResourceAdder.onCancel(null);
        }

    }

    /**
     * 资源添加完成的回调
     *
     */
    public interface IAddResource {
        public void addResource(BaseResourceMeta resourceMeta);
    }

}
