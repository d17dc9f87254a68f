/*
 * Puts the notice text from the intent into a selectable text view inside a scroll view, so long
 * notices scroll and can be copied.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows one notice of the app (extras "notification_title", "notification_text",
 * "notification_id").
 */
public class SingleNotificationActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("notification_title");
        // Without a title extra the screen keeps the title it already had.
        if (title != null) {
            setYNoteTitle(title);
        }
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        text.setText(getIntent().getStringExtra("notification_text"));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
