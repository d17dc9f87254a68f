/*
 * Lists a directory's files in a list view and adds a "previous directory" row at the top when not
 * at the root. Only directories and that row are enabled, so plain files appear but cannot be
 * picked. The extra row shifts every file index by one, and getCount, getItem and getItemViewType
 * all apply the same shift. The two view types keep recycled rows on the layout they were inflated
 * with.
 */
package com.youdao.note.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.AsyncImageView;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

import java.io.File;

public class GroupPathAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    public File[] mFiles;
    public boolean mIsInRootDir;

    public static interface VIEW_TYPE {
        static final int PREVIOUS = 0;
        static final int FILE = 1;
        static final int COUNT = 2;
    }

    public GroupPathAdapter(Context context, File[] files, boolean isInRootDir) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mFiles = files;
        this.mIsInRootDir = isInRootDir;
    }

    /**
     * Plain files are disabled; directories and the Previous row fall through to the default,
     * which is enabled.
     */
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        if (item instanceof File) {
            File f = (File) item;
            if (!f.isDirectory()) {
                return false;
            }
        }
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        // e.g. three files below the root give four rows.
        return mIsInRootDir ? mFiles.length : mFiles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return !mIsInRootDir && position == 0 ? VIEW_TYPE.PREVIOUS : VIEW_TYPE.FILE;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE.COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Outside the root, position 0 yields a new Previous marker and position 2 yields
        // mFiles[1].
        return (mIsInRootDir) ? mFiles[position] : (position == 0) ? new Previous() : mFiles[position - 1];
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        final Object item = getItem(position);
        // The list only recycles a row of the same view type, so a reused view already has the
        // right layout and is just refilled.
        if (convertView == null) {
            res = (getItemViewType(position) == VIEW_TYPE.PREVIOUS) ? inflatePreviousItem(parent)
                    : inflateFileItem(parent);
        }
        if (getItemViewType(position) == VIEW_TYPE.PREVIOUS) {
            fillPreviousItem(res);
        } else {
            fillFileItem(res, (File) item);
        }
        YNoteFontManager.setTypeface(res);
        return res;
    }

    private View inflatePreviousItem(ViewGroup parent) {
        View previousItem = mInflater.inflate(R.layout.group_previous_path_item, parent, false);
        return previousItem;
    }

    private View inflateFileItem(ViewGroup parent) {
        View fileItem = mInflater.inflate(R.layout.group_path_item, parent, false);
        return fileItem;
    }

    private void fillPreviousItem(final View view) {
        ImageView fileIcon = (ImageView) view.findViewById(R.id.file_icon);
        TextView fileName = (TextView) view.findViewById(R.id.file_name);
        fileIcon.setImageBitmap(ImageUtils.decodeResourcesBitmap(mContext, R.drawable.group_folder_back));
        fileName.setText(R.string.previous_dir);
    }

    private void fillFileItem(final View view, final File file) {
        AsyncImageView fileIcon = (AsyncImageView) view.findViewById(R.id.file_icon);
        TextView fileName = (TextView) view.findViewById(R.id.file_name);
        if (file.isDirectory()) {
            fileIcon.setImageBitmap(ImageUtils.decodeResourcesBitmap(mContext, R.drawable.group_folder));
        } else {
            // Clears the icon so a recycled row does not keep a folder image.
            fileIcon.setImageDrawable(null);
        }
        fileName.setText(file.getName());
    }

    /**
     * Marker item for the row that goes up one directory.
     */
    public static class Previous {

    }
}
