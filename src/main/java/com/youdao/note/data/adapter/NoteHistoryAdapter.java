/*
 * Feeds a note's history to a list, one row per NoteHistoryInfo. Each row shows the collaborators'
 * text, a version label with its modify time, and a marker when the entry's version equals the
 * selected version. Row views are inflated once, and their children are cached in an InfoHolder
 * tag. Version labels are counted down from the list size instead of being taken from the entry.
 */
package com.youdao.note.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteHistoryInfo;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.yz.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoteHistoryAdapter extends BaseAdapter {

    private YNoteApplication mYNote;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<NoteHistoryInfo> historyInfoList;
    private NoteMeta mCurMeta;
    /**
     * Version whose row gets the status marker; it is compared with each entry's getVersion.
     */
    private int mSelectedVersion;
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public NoteHistoryAdapter(List<NoteHistoryInfo> result, NoteMeta curMeta, int selectedVersion) {

        mYNote = YNoteApplication.getInstance();
        mContext = mYNote;
        mInflater = LayoutInflater.from(mContext);
        historyInfoList = result;
        mCurMeta = curMeta;
        mSelectedVersion = selectedVersion;

    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public NoteHistoryInfo getItem(int index) {
        return historyInfoList.get(index);
    }

    @Override
    public int getCount() {
        return historyInfoList.size();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        InfoHolder infoHolder;
        if (convertView != null) {
            infoHolder = (InfoHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.dialog_note_history_item, null);
            infoHolder = new InfoHolder();
            infoHolder.userView = (TextView) convertView.findViewById(R.id.user);
            infoHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            infoHolder.versionStatus= (ImageView) convertView.findViewById(R.id.version_state);
            infoHolder.userHead= (UserPhotoImageView) convertView.findViewById(R.id.head_image);
            // Set once at inflation because the holder keeps the same photo view for every reuse
            // of the row.
            infoHolder.userHead.setDefaultPhotoType(2);
            convertView.setTag(infoHolder);
        }
        NoteHistoryInfo meta = getItem(index);
        String userName = meta.getCollabUsersInfo();
        // Null or empty user text hides the "by" line. The else branch also hides it on a recycled
        // row that showed one.
        if (!TextUtils.isEmpty(userName)) {
            infoHolder.userView.setText("by " + userName);
            infoHolder.userView.setVisibility(View.VISIBLE);
        }else{
            infoHolder.userView.setVisibility(View.GONE);
        }

        String verstionText = mContext.getResources().getString(R.string.n_note_version);
        // versions are numbered from the end of the list
        verstionText = String.format(verstionText, (getCount() - index));
        // With 5 entries, index 0 is labelled version 5 and index 4 is labelled version 1, so the
        // first row carries the highest number.
        infoHolder.timeView.setText(verstionText + " " + sdf.format(meta.getModifyTime()));
        // The marker is set both ways so recycled rows do not keep it from an earlier bind.
        if (meta.getVersion() == mSelectedVersion) {
            infoHolder.versionStatus.setVisibility(View.VISIBLE);
        }else{
            infoHolder.versionStatus.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so reused rows skip findViewById.
     */
    private class InfoHolder {

        TextView userView;
        TextView timeView;
        UserPhotoImageView userHead;
        ImageView versionStatus;
    }
}
