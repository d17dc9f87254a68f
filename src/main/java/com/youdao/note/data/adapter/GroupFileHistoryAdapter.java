/*
 * Feeds a list of group file versions to a list view, one row per version. Each row shows the
 * modifier's photo and name, a version label with its timestamp, and a marker when the row's
 * version equals the current file's version. Child views are found once and cached as tags on the
 * row, keyed by their own ids, so recycled rows skip the lookups. The allowed count decides which
 * leading rows stay enabled; -1 enables all of them.
 */
package com.youdao.note.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.yz.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class GroupFileHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<GroupFileMeta> mResult;
    private GroupFileMeta mCurMeta;
    /**
     * Number of leading rows that stay enabled; -1 means no limit.
     */
    private int mAllowedOptCount;
    /**
     * One formatter is shared by every row's timestamp. SimpleDateFormat is not thread-safe, and
     * in this class it is used only from getView.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public GroupFileHistoryAdapter(List<GroupFileMeta> result, GroupFileMeta curMeta, int allowedOptCount) {

        // Inflation and string lookups use the application context rather than an activity
        // context.
        mContext = YNoteApplication.getInstance();
        mInflater = LayoutInflater.from(mContext);
        mResult = result;
        mCurMeta = curMeta;
        mAllowedOptCount = allowedOptCount;

    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public GroupFileMeta getItem(int index) {
        return mResult.get(index);
    }

    @Override
    public int getCount() {
        return mResult.size();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final View v;
        if (convertView != null) {
            v = convertView;
        } else {
            v = mInflater.inflate(R.layout.dialog_group_note_history_item, null);
        }
        TextView userView;
        TextView timeView;
        ImageView versionStatus;
        UserPhotoImageView userHead;
        // A tag under R.id.user means this row's child views were already looked up and cached, so
        // the cached views are used instead of calling findViewById again.
        if (v.getTag(R.id.user) != null) {
            userView = (TextView) v.getTag(R.id.user);
            timeView = (TextView) v.getTag(R.id.time);
            versionStatus= (ImageView) v.getTag(R.id.version_state);
            userHead = (UserPhotoImageView) v.getTag(R.id.head_image);
        } else {
            userView = (TextView) v.findViewById(R.id.user);
            timeView = (TextView) v.findViewById(R.id.time);
            versionStatus= (ImageView) v.findViewById(R.id.version_state);
            userHead= (UserPhotoImageView) v.findViewById(R.id.head_image);
            v.setTag(R.id.user, userView);
            v.setTag(R.id.time, timeView);
            v.setTag(R.id.head_image,userHead);
            v.setTag(R.id.version_state,versionStatus);
        }
        userHead.setDefaultPhotoType(2);
        GroupFileMeta meta = getItem(index);
        userHead.load(meta.getModifier());
        userView.setText("by " + meta.getModifier().getName());
        String verstionText = mContext.getResources().getString(R.string.n_note_version);
        // Puts the entry's own version number into the localized version template.
        verstionText = String.format(verstionText, meta.getVersion());
        // domain 0 is a note, which carries its own modify time
        if(meta.getDomain() == 0){
            // Domain-0 entries must be GroupNoteMeta instances, or this cast throws
            // ClassCastException.
            GroupNoteMeta noteMeta = (GroupNoteMeta) meta;
            timeView.setText(verstionText + " " + sdf.format(noteMeta.getModifyTime()));
        }else {
            timeView.setText(verstionText + " " + sdf.format(meta.getLastUpdateTime()));
        }
        // Visibility is set in both branches so a recycled row does not keep the marker from its
        // last bind.
        if (meta.getVersion() == mCurMeta.getVersion()) {
            versionStatus.setVisibility(View.VISIBLE);
        }else{
            versionStatus.setVisibility(View.GONE);
        }
        // With mAllowedOptCount 3, rows 0 to 2 are enabled and rows 3 onward are disabled. It is
        // set on every bind because rows are reused.
        v.setEnabled(mAllowedOptCount == -1 || index < mAllowedOptCount);
        return v;
    }
}
