/*
 * Screen that runs the notepad import from a button. onClick does nothing while a thread is
 * running and shows a toast if the user database check fails. Otherwise it starts a background
 * thread that brackets the work with beginImport and endImport and posts progress to the UI thread
 * as a percentage. At the end it either finishes the screen or re-enables the button with an error
 * toast. mImportThread is the only guard against a second run and is cleared on the UI thread;
 * onDestroy interrupts it.
 */
package com.youdao.note.v4.ttnotepad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.LoginResult;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * 从记事本应用导入：在后台线程里导入，显示进度，导入完后生成导入记录笔记
 */
public class TTImportActivity extends LockableActivity implements View.OnClickListener {

    private ProgressBar mProgressBar;

    private TextView mProgressText;

    private Button mImportButton;

    private Thread mImportThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = ScreenUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        mProgressText = new TextView(this);
        root.addView(mProgressText);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        root.addView(mProgressBar);
        mImportButton = new Button(this);
        mImportButton.setText(R.string.tt_import_entry);
        mImportButton.setOnClickListener(this);
        root.addView(mImportButton);
        setContentView(root);
        setYNoteTitle(getString(R.string.tt_import_entry));
    }

    @Override
    public void onClick(View v) {
        // A run is already in progress; the field is reset only by the UI-thread callback at the
        // end of the thread.
        if (mImportThread != null) {
            return;
        }
        if (!TTNotepadImporter.checkUserDBExist(null)) {
            UIUtilities.showToast(this, R.string.tt_copy_db_fail);
            return;
        }
        mImportButton.setEnabled(false);
        // Read on the UI thread before the thread starts, and captured as finals for it.
        final String userName = mYNote.getUserName();
        final boolean isHwAccount = mYNote.getLoginMode() == LoginResult.MODE_HUAWEI;
        mImportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TTNotepadImporter.beginImport(null, userName, isHwAccount, new TTNotepadImporter.ProgressListener() {
                    @Override
                    public void setProgress(final float progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cast truncates, e.g. 0.456 becomes 45.
                                int percent = (int) (progress * 100);
                                mProgressBar.setProgress(percent);
                                mProgressText.setText(percent + "%");
                            }
                        });
                    }
                });
                boolean ok = false;
                try {
                    TTNotepadImporter.doImport(TTNotepadImporter.checkUserDBCopyExist(null, userName, isHwAccount));
                    ok = true;
                } catch (Exception e) {
                    L.e(TTImportActivity.this, "import failed", e);
                } finally {
                    // endImport runs whether or not doImport throws.
                    TTNotepadImporter.endImport();
                }
                // Copied into a final so the UI-thread runnable can read it.
                final boolean success = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread, the same thread where onClick reads it, so a
                        // new run can start only after this callback.
                        mImportThread = null;
                        if (!success) {
                            UIUtilities.showToast(TTImportActivity.this, R.string.tt_copy_db_fail);
                            mImportButton.setEnabled(true);
                            return;
                        }
                        // Skips finish when the screen is already closing.
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
            }
        }, "TTImport");
        mImportThread.start();
    }

    @Override
    public void onDestroy() {
        if (mImportThread != null) {
            // interrupt only sets the thread's flag; the work keeps running until code on that
            // thread checks it.
            mImportThread.interrupt();
        }
        super.onDestroy();
    }
}
