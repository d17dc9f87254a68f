package com.youdao.note.activity2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.youdao.note.utils.DataUpgradeUtils;
import com.youdao.note.utils.L;
import com.youdao.note.yz.R;

/**
 * Upgrades the stored data of an older version before the main screen opens, then starts it.
 */
public class DataUpgradeActivity extends YNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.data_upgrading);
        setContentView(text);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DataUpgradeUtils.updateDataIfNeed();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                L.d(DataUpgradeActivity.this, "data upgraded");
                startActivity(new Intent(DataUpgradeActivity.this, MainActivity.class));
                finish();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // the upgrade must finish before the app goes on
    }
}
