/*
 * Shows the license layout with a titled action bar and an up arrow; PIN lock and session checks
 * come from LockableActivity.
 */
package com.youdao.note.activity2;

import android.os.Bundle;

import com.youdao.note.yz.R;

public class LicenseActivity extends LockableActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_license);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.license_text);
    }

   

}
