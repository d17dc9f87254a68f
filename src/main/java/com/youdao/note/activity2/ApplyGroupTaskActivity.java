/*
 * Shows a screen titled from the intent's "title" extra, with two clickable views that each open
 * SingleWebViewActivity on a fixed page. Both pass the same title string and differ only in the
 * URL they send.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.youdao.note.yz.R;

public class ApplyGroupTaskActivity extends LockableActivity {
    
    /**
     * Opened by the apply-at-once view; the constant below is opened by the read-details view.
     */
    private static final String APPLY_PROBATION_URL = "http://notes.example/biz/?vendor=androidrenwu";
    private static final String READ_GROUP_TASK_DETAIL_INTRDUCTION_URL = "http://notes.example/blog/?p=1683";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_apply_group_task);
                
        // A missing extra yields null, which is passed to setYNoteTitle unchanged.
        String title = getIntent().getStringExtra("title");
        setYNoteTitle(title);
        
        initView();
        
    }
    
    private void initView() {
        View applyProbationView = findViewById(R.id.apply_probation_at_once);
        applyProbationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The page and its title reach SingleWebViewActivity as the key_url and key_title
              // extras.
              Intent intent = new Intent(ApplyGroupTaskActivity.this, SingleWebViewActivity.class);
              intent.putExtra("key_title", getString(R.string.group_corp));
              intent.putExtra("key_url", APPLY_PROBATION_URL);
              startActivity(intent);
            }
        });
        
        View readDetailIntroductionView = findViewById(R.id.read_detail_introduction);
        readDetailIntroductionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyGroupTaskActivity.this, SingleWebViewActivity.class);
                intent.putExtra("key_title", getString(R.string.group_corp));
                intent.putExtra("key_url",  READ_GROUP_TASK_DETAIL_INTRDUCTION_URL);
                startActivity(intent);
            }
        });
    }
}
