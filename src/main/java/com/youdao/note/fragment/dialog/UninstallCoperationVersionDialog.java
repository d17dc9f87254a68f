package com.youdao.note.fragment.dialog;

import android.content.Intent;
import android.net.Uri;

import com.youdao.note.yz.R;

/**
 * Asks the user to remove the old group edition of the app ("com.youdao.note.qun"), which this
 * app replaces, and opens the system's uninstall screen for it.
 */
public class UninstallCoperationVersionDialog extends AlertDialogFragment {

    private static final String COPERATION_PACKAGE = "com.youdao.note.qun";

    @Override
    protected String getMessage() {
        return getString(R.string.uninstall_coperation_version);
    }

    @Override
    protected void onPositiveButtonClick() {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + COPERATION_PACKAGE));
        startActivity(intent);
        super.onPositiveButtonClick();
    }
}
