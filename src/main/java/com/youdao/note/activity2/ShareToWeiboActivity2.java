/*
 * Builds a microblog post from the extras and sends it as an ACTION_SEND intent limited to one
 * package: WQQ_PACKAGE when the auth type is TYPE_WQQ, SINA_PACKAGE otherwise. The text box starts
 * with the shared text, followed by the url when the text does not already contain it. The send
 * button passes the edited text, the auth type and the image path to post.
 * storeThumbnailInTempFile is a static helper that writes picture bytes into the temp file cache
 * for such a post.
 */
package com.youdao.note.activity2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;

/**
 * Writes a microblog post about a shared link (extras "bundle_text", "bundle_url",
 * "bundle_authtype", "bundle_bigimg_file") and hands it to the microblog app of that account.
 */
public class ShareToWeiboActivity2 extends LockableActivity {

    private static final String SINA_PACKAGE = "com.sina.weibo";
    private static final String WQQ_PACKAGE = "com.tencent.WBlog";

    /** Stores a picture in the temp folder for the post; returns its path, or null. */
    public static String storeThumbnailInTempFile(byte[] data, String fileName) {
        // The path comes from the temp cache by file name, so two calls with the same name resolve
        // to the same path.
        String path = YNoteApplication.getInstance().getDataSource().getTempFileCache().getAbsolutePath(fileName);
        try {
            FileUtils.saveToFile(path, data);
            return path;
        } catch (IOException e) {
            L.e(ShareToWeiboActivity2.class, e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is replaced by an empty one, so the reads below fall back to
        // their defaults and the click handler's reads give null.
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String text = extras.getString("bundle_text", "");
        String url = extras.getString("bundle_url", "");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        // Example: text "Read this" and url "u" give "Read this u", while a text that already
        // contains the url is used as it is. With both extras missing, "".contains("") is true, so
        // the box starts empty.
        content.setText(text.contains(url) ? text : text + " " + url);
        Button send = new Button(this);
        send.setText(R.string.menu_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(content.getText().toString(), extras.getString("bundle_authtype"),
                        extras.getString("bundle_bigimg_file"));
            }
        });
        layout.addView(content);
        layout.addView(send);
        setContentView(layout);
    }

    private void post(String text, String authType, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any auth type other than TYPE_WQQ, null included, targets SINA_PACKAGE.
        intent.setPackage(AuthMeta.TYPE_WQQ.equals(authType) ? WQQ_PACKAGE : SINA_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The image is attached only when the path names an existing file; otherwise the post goes
        // out as plain text.
        if (imagePath != null && new File(imagePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        // The toast and finish follow only a successful start. If no activity in the package can
        // take the intent, startActivity throws and the editor stays open for another try.
        try {
            startActivity(intent);
            UIUtilities.showToast(this, R.string.share_succ);
            finish();
        } catch (ActivityNotFoundException e) {
            UIUtilities.showToast(this, R.string.no_application);
        }
    }
}
