/*
 * Lists one button per microblog account type. A button is enabled only when an authorization
 * record for its type is stored. Pressing it deletes that record and rebuilds the list from the
 * store.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.youdao.note.data.AuthMeta;
import com.youdao.note.yz.R;

/**
 * The microblog accounts that links are shared to: each one that is bound can be unbound, which
 * forgets its authorization.
 */
public class ShareAccountManageActivity extends LockableActivity {

    /**
     * The order of this array is the order of the buttons.
     */
    private static final String[] TYPES = {AuthMeta.TYPE_SINA, AuthMeta.TYPE_WQQ};

    private LinearLayout mLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setYNoteTitle(getString(R.string.share_account_manage));
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mLayout);
        refresh();
    }

    private void refresh() {
        // The whole list is rebuilt on each call, so after an unbind that type's button is redrawn
        // disabled and without the unbind label.
        mLayout.removeAllViews();
        for (final String type : TYPES) {
            AuthMeta meta = mDataSource.getAuthMetaByType(type);
            Button button = new Button(this);
            button.setText(type + (meta == null ? "" : " - " + getString(R.string.unbind)));
            button.setEnabled(meta != null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDataSource.deleteAuthMeta(type);
                    refresh();
                }
            });
            mLayout.addView(button);
        }
    }
}
