/*
 * Lets the user set the location of a GroupUserMeta by walking a tree of LocationData, one
 * activity instance per level. The intent action chooses the mode: top level, lower level or
 * custom text. Choosing a node with children starts another instance for that node and passes
 * along the space-joined path so far. A leaf or the saved custom text goes to doSave, which sends
 * the changed meta through the task manager. On a successful update of type 61 the instance
 * returns the meta to YDocAccountInfoActivity and finishes. mHandleOnUpdateEnable makes sure only
 * the top-most instance reacts to that update.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.LocationData;
import com.youdao.note.data.adapter.LocationAdapter;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class ModifyLocationActivity extends LockableActivity implements ActivityConsts,
        LocationAdapter.OnLocationClickListener {
    /**
     * Picks the mode in refreshUI and decides whether the save menu is shown.
     */
    private String mAction;
    private GroupUserMeta mMeta;
    private LocationData mData;
    /**
     * Path of names chosen at the levels above; null at the top level.
     */
    private String mPrevLocation;
    private View mLocationArea;
    private ListView mLocationList;
    private EditText mLocationEdt;

    private LocationAdapter mLcoationAdapter;

    private YNoteProgressDialog mIsLoadingPd;
    private View mFooterView;
    /**
     * Set to false while a child instance is in front, so only that child handles the update
     * result; set back to true in onActivityResult when the child returns.
     */
    private boolean mHandleOnUpdateEnable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_modify_location);
        setYNoteTitle(getString(R.string.area));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mLocationArea = findViewById(R.id.location_area);
        mLocationEdt = (EditText)findViewById(R.id.location_edt);
        mLocationList = (ListView)findViewById(R.id.location_list);
        UIUtilities.setNeverOverScroll(mLocationList);
        mFooterView = fillFooterView();
        // Adds the "custom" row as a list footer; lower levels and custom mode hide it again.
        mLocationList.addFooterView(mFooterView);

        Intent intent = getIntent();
        mAction = intent.getAction();
        mMeta = (GroupUserMeta)intent.getSerializableExtra("group_user_meta");
        mData = (LocationData)intent.getSerializableExtra("location_element");
        mPrevLocation = intent.getStringExtra("prev_location");
        mIsLoadingPd = new YNoteProgressDialog(this);
        // Not cancelable, so the user waits for the update result, which dismisses it on success
        // or failure.
        mIsLoadingPd.setCancelable(false);
        refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from dismissing are logged and do not stop the destroy.
        try{
            if(mIsLoadingPd != null){
                mIsLoadingPd.dismiss();
            }
        }catch (Exception e) {
            L.e(this, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only custom mode gets a save button; the list modes save by tapping a leaf.
        if ("com.youdao.note.action.MODIFY_LOCATION_CUSTOM".equals(mAction)) {
            getMenuInflater().inflate(R.menu.save_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_save) {
            // Saves first, and super still handles the item and decides the return value.
            onSaveClicked();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHandleOnUpdateEnable = true;
    }

    @Override
    public void onUpdate(int type, BaseData bd, boolean success) {
        super.onUpdate(type, bd, success);
        // Update type 61 is the only one handled, and only while no child instance is in front.
        if(mHandleOnUpdateEnable){
            switch (type) {
                case 61:
                    onGroupUserUpdate(bd, success);
                    break;
            }
        }
    }

    private void onGroupUserUpdate(BaseData bd, boolean success) {
        String succeedFormat = getString(R.string.modify_succeed_format);
        String failedFormat = getString(R.string.modify_failed_format);
        // Fills the shared success and failure formats with the "area" label.
        String succeedStr = String.format(succeedFormat, getString(R.string.area));
        String failedStr = String.format(failedFormat, getString(R.string.area));
        if (success) {
            mIsLoadingPd.dismiss();
            UIUtilities.showToast(this, succeedStr);
            // Replaces the meta with the returned data. CLEAR_TOP brings back a running
            // account-info screen and closes the location screens stacked above it.
            mMeta = (GroupUserMeta)bd;
            Intent intent = new Intent(this, YDocAccountInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.youdao.note.action.UPDATE_LOCATION");
            intent.putExtra("group_user_meta", mMeta);
            startActivity(intent);
            finish();
        } else {
            mIsLoadingPd.dismiss();
            UIUtilities.showToast(this, failedStr);
        }
    }

    private View fillFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_modify_location, null);
        View area = footerView.findViewById(R.id.item_area);
        TextView text = (TextView)footerView.findViewById(R.id.item_text);
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomClicked(view);
            }
        });
        text.setText(getString(R.string.custom));
        return footerView;
    }

    private void refreshUI() {
        if ("com.youdao.note.action.MODIFY_LOCATION_TOP_LEVEL".equals(mAction)) {
            showTopLevel();
        } else if ("com.youdao.note.action.MODIFY_LOCATION_OTHER_LEVEL".equals(mAction)) {
            showOtherLevel();
        } else if ("com.youdao.note.action.MODIFY_LOCATION_CUSTOM".equals(mAction)){
            showCustomLevel();
        } else {
            // An unknown action closes the screen at once.
            finish();
        }
    }

    private void showTopLevel() {
        mLocationArea.setVisibility(View.GONE);
        mLocationList.setVisibility(View.VISIBLE);
        refreshListView();
    }

    private void showOtherLevel() {
        mLocationArea.setVisibility(View.GONE);
        // Lower levels hide the custom footer, so custom entry is offered only at the top level.
        mFooterView.setVisibility(View.GONE);
        mLocationList.setVisibility(View.VISIBLE);
        refreshListView();
    }

    private void showCustomLevel() {
        mLocationArea.setVisibility(View.VISIBLE);
        mFooterView.setVisibility(View.GONE);
        mLocationList.setVisibility(View.GONE);
        if (mMeta != null) {
            String location;
            // A null stored location is shown as empty text.
            if (mMeta.getLocation() == null) {
                location = "";
            } else {
                location = mMeta.getLocation();
            }
            mLocationEdt.setText(location);
        }
    }

    private void refreshListView() {
        // The adapter is created once with this activity as its click listener; later calls only
        // swap in the new data.
        if (mLcoationAdapter == null) {
            mLcoationAdapter = new LocationAdapter(mData, this, this);
            mLocationList.setAdapter(mLcoationAdapter);
        } else {
            mLcoationAdapter.setData(mData);
            mLcoationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationClick(LocationData data) {
        String location;
        // Joins the path with a space. For example, a previous path "A" and a node "B" give "A B";
        // at the top level, where the previous path is null, the result is just "B".
        location = mPrevLocation == null ? "" : mPrevLocation + " ";
        location += data.name;
        // A node with children opens the next level, and a node with no children or an empty list
        // is saved as the final location.
        if (data.children != null && data.children.size() > 0) {
            Intent intent = new Intent(ModifyLocationActivity.this, ModifyLocationActivity.class);
            intent.setAction("com.youdao.note.action.MODIFY_LOCATION_OTHER_LEVEL");
            intent.putExtra("group_user_meta", mMeta);
            intent.putExtra("location_element", data);
            intent.putExtra("prev_location", location);
            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_LOCATION);
            // Stops this instance from reacting to updates so only the child handles the save
            // result.
            mHandleOnUpdateEnable = false;
        } else {
            doSave(location);
        }
    }

    private void onCustomClicked(@SuppressWarnings("unused") View view) {
        Intent intent = new Intent(ModifyLocationActivity.this, ModifyLocationActivity.class);
        intent.setAction("com.youdao.note.action.MODIFY_LOCATION_CUSTOM");
        intent.putExtra("group_user_meta", mMeta);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_LOCATION);
        mHandleOnUpdateEnable = false;
    }

    private void onSaveClicked() {
        // Saves the custom text exactly as typed, without trimming.
        doSave(mLocationEdt.getText().toString());
    }

    private void doSave(String location) {
        // Without network nothing is shown or sent.
        if (mYNote.checkNetworkAvailable()) {
            String formatStr = getString(R.string.is_modifying_format);
            String message = String.format(formatStr, getString(R.string.area));
            mIsLoadingPd.setMessage(message);
            mIsLoadingPd.show();
            // The meta is changed in place before the request; the result comes back through
            // onUpdate as type 61.
            mMeta.setLocation(location);
            mTaskManager.updateMyInfo(mMeta, 8, true);
        }
    }
}
