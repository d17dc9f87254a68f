package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.TextView;

import com.youdao.note.data.NoteMeta;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The history of a note (extra "bundle_meta"): the version kept on this device and when it was
 * last changed.
 */
public class NoteDiffActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteMeta meta = (NoteMeta) getIntent().getSerializableExtra("bundle_meta");
        if (meta == null) {
            finish();
            return;
        }
        setYNoteTitle(meta.getTitle());
        TextView text = new TextView(this);
        text.setText("v" + meta.getVersion() + "  "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(meta.getModifyTime())));
        setContentView(text);
    }
}
