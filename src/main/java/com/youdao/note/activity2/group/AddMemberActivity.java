/*
 * Offers three ways to add members to the Group passed as the "group" extra: a member search
 * screen, sharing the group's invite link through YDocUrlSharer, and showing that link as a QR
 * code. An AsyncTask started in onCreate fetches the link when none is cached and encodes it into
 * a square bitmap half the screen width wide. It then shows the bitmap in place of a progress bar.
 * The share button reuses the link stored in mGroupLink and creates it on demand behind a waiting
 * dialog while it is still empty. onDestroy cancels the QR task and recycles the bitmap it
 * produced.
 */
package com.youdao.note.activity2.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.fragment.logic.OpenAuthLogicDeputy;
import com.youdao.note.share.YDocUrlSharer;
import com.youdao.note.task.network.CreateGroupInviteLinkTask;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

public class AddMemberActivity extends YNoteActivity implements ActivityConsts.INTENT_EXTRA, View.OnClickListener,
        YDocUrlSharer.IYDocLinkSharerListener{

    private Group mGroup;
    
    private OpenAuthLogicDeputy mOAuthDeputy;
    
    private QrcodeGenerateTask qrTask;
    private ProgressBar qrcodePgbar;
    private ImageView qrcodeImage;
    private TextView qrcodeText;
    
    /**
     * Set in the QR task's onPreExecute before encoding; both become half the screen width.
     */
    private int QR_WIDTH = 0;
    private int QR_HEIGHT = 0;
    
    /**
     * Holds the generated QR image so onDestroy can recycle it; null until the task succeeds.
     */
    private Bitmap qrBitmap;
    
    /**
     * Invite link shared by the QR task and the share button; empty means no link has been stored
     * yet.
     */
    private String mGroupLink;
    
    private YDocUrlSharer mYDocUrlSharer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        
        setYNoteTitle(getResources().getString(R.string.add_member));
        findViewById(R.id.search_member).setOnClickListener(this);
        findViewById(R.id.share_group).setOnClickListener(this);
        
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
        qrcodePgbar = (ProgressBar) findViewById(R.id.qrcode_pgbar);
        qrcodeText = (TextView) findViewById(R.id.qrcode_text);
        
        if(getIntent() != null){
            // Read before the QR task starts, because the task needs the group ID to request a
            // link.
            mGroup = (Group) getIntent().getSerializableExtra("group");
        }
        qrTask = new QrcodeGenerateTask();
        qrTask.execute();
        
        mYDocUrlSharer = new YDocUrlSharer(this, this);
        // Mail and QR options are turned off in the share sheet.
        mYDocUrlSharer.setIsMailEnable(false);
        mYDocUrlSharer.setIsQrEnable(false);
    }
    
    @Override
    public void onDestroy() {
        // Only a running task is cancelled; passing true allows interrupting the background work.
        if(qrTask != null && qrTask.getStatus() == AsyncTask.Status.RUNNING){
            qrTask.cancel(true);
        }
        // The image view lets go of the bitmap before it is recycled, so the view does not draw a
        // recycled bitmap.
        qrcodeImage.setImageBitmap(null);
        if(qrBitmap != null){
            qrBitmap.recycle();
            qrBitmap = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_member:
            Intent intent = new Intent(this, SearchMemberActivity.class);
            intent.putExtra("group", mGroup);
            startActivity(intent);
            break;
        case R.id.share_group:
            // Without a network no link can be requested, so only a toast is shown.
            if(!mYNote.isNetworkAvailable()) {
                UIUtilities.showToast(AddMemberActivity.this, R.string.network_error);
                break;
            }
            // An empty link means the QR task has not stored one yet; one is requested here and
            // the share dialog opens only on success.
            if(TextUtils.isEmpty(mGroupLink)) {
                final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(AddMemberActivity.this,
                        getResources().getString(R.string.group_link_creating));
                dialog.show();
                CreateGroupInviteLinkTask invitLink = new CreateGroupInviteLinkTask(mGroup.getGroupID()) {
                    @Override
                    protected void onPostExecute(String ganerateResult) {
                        super.onPostExecute(ganerateResult);
                        // Dismissed in onPostExecute so the dialog closes on both success and
                        // failure.
                        dialog.dismiss();
                    }

                    @Override
                    protected void onSucceed(String link) {
                        mGroupLink = link;
                        showShareDialog();
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        UIUtilities.showToast(AddMemberActivity.this, R.string.generating_link_failed);
                    }
                };
                invitLink.execute();
            } else {
                showShareDialog();
            }
            break;
        }
    }

    private void showShareDialog() {
        String name = mGroup.getGroupName();
        String tmpStr = getResources().getString(R.string.group_share_group_link_title);
        // Both strings are format templates that take the group name as their single argument.
        String title = String.format(tmpStr, new Object[] { name });
        tmpStr = getResources().getString(R.string.group_share_group_link_description);
        String description = String.format(tmpStr, new Object[] { name });
        mYDocUrlSharer.setShareFrom(1);
        mYDocUrlSharer.shareUrl(mGroupLink, title, description);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The sharer sees the result first; super runs in every case, whatever the sharer returns.
        if(!mYDocUrlSharer.onActivityResult(requestCode,resultCode,data)){
            
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public Bitmap getThumbnail(int widht, int height) {
        // The requested size is ignored; the launcher icon bitmap is returned as is.
        Bitmap bitmap = ImageUtils.getBitmapFromRes(R.drawable.launch_icon);
        return bitmap;
    }

    @Override
    public void onShareDone(int type) {
    }

    class QrcodeGenerateTask extends AsyncTask<Void, Void, Bitmap>{

        @Override
        protected void onPreExecute() {
            qrcodePgbar.setVisibility(View.VISIBLE);
            qrcodeText.setVisibility(View.GONE);
            qrcodeImage.setVisibility(View.GONE);
            
            DisplayMetrics dm=getResources().getDisplayMetrics();
            // Both sides use widthPixels, giving a square; on a 1080-pixel-wide screen the code is
            // 540 by 540.
            QR_WIDTH = dm.widthPixels/2;
            QR_HEIGHT = dm.widthPixels/2;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            Bitmap bitmap = null;
            // Runs the link request synchronously on this background thread, so mGroupLink is set
            // before encoding when the request succeeds.
            if(TextUtils.isEmpty(mGroupLink)){
                CreateGroupInviteLinkTask invitLink = new CreateGroupInviteLinkTask(mGroup.getGroupID()) {
                    @Override
                    protected void onPostExecute(String ganerateResult) {
                        super.onPostExecute(ganerateResult);
                    }

                    @Override
                    protected void onSucceed(String link) {
                        mGroupLink = link;
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        UIUtilities.showToast(AddMemberActivity.this, R.string.group_hint_copy_link_failed);
                    }
                };
                invitLink.syncExecute();
            }
            try {
                // A WriterException leaves bitmap null, which onPostExecute reports with a failure
                // toast.
                bitmap = ImageUtils.createQrcodeImage(mGroupLink,QR_WIDTH, QR_HEIGHT);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            qrcodePgbar.setVisibility(View.GONE);
            // On failure the text and image stay hidden and only the progress bar is removed.
            if (resultBitmap == null) {
                UIUtilities.showToast(AddMemberActivity.this,
                        R.string.group_hint_qrcode_create_failed);
            } else {
                qrBitmap = resultBitmap;
                qrcodeText.setVisibility(View.VISIBLE);
                qrcodeImage.setVisibility(View.VISIBLE);
                qrcodeImage.setImageBitmap(resultBitmap);
            }
        }
        
    }
}
