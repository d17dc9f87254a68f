/*
 * Lists tags as rows that each carry a check box and a name, with a single centred placeholder row
 * when the list is empty and setShowEmpty(true) was called. Callers fill it through setTags, which
 * can sort by name, and setSelectedTags; a row is checked when its name matches a selected tag.
 * Tapping a row flips its box, and the box's listener reports the tag to the TagOnclickListener
 * through onTagCheckboxClicked or onSmartTagClicked, chosen by the constructor flag. Checking a
 * box does not change the selected list, and the setters do not refresh the view, so callers must
 * do both.
 */
package com.youdao.note.data.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.note.data.Tag;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for Tag List Show
 */
public class TagAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Held per instance. The three-argument constructor sets it for this adapter only.
     */
    private boolean IsNormalTag = true;
    /**
     * Orders tags by name with the DataSource collator; being static, one instance serves every
     * adapter.
     */
    private static final Comparator<Tag> TagComp = new Comparator<Tag>() {
        private DataSource.CollatorComparator COMP = new DataSource.CollatorComparator();
        
        @Override
        public int compare(Tag lhs, Tag rhs) {
            return COMP.compare(lhs.getName(), rhs.getName());
        }
    };

    private final LayoutInflater mInflater;
    private final List<Tag> mTag;
    /**
     * Selection is matched by tag name, not by object identity.
     */
    private final List<Tag> isSelected;
    
    private TagOnclickListener mTagClickListener;
    private final TagCheckClickListener mTagCheckClickListener = new TagCheckClickListener();
    private final SmartTagCheckClickListener mSmartTagCheckClickListener = new SmartTagCheckClickListener();
    private boolean mShowEmpty = false;
    private Context mContext;
    
    public TagAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        mTag = new ArrayList<Tag>();
        isSelected = new ArrayList<Tag>();
    }
    
    public TagAdapter(Context context, LayoutInflater inflater,boolean normal){
        mContext = context;
        mInflater = inflater;
        mTag = new ArrayList<Tag>();
        isSelected = new ArrayList<Tag>();
        IsNormalTag = normal;
    }

    @Override
    public int getCount() {
        if (mTag == null || mTag.isEmpty()) {
            // An empty list shows one row only when the placeholder is wanted.
            return mShowEmpty ? 1 : 0;
        }
        return mTag.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ((mTag == null || mTag.isEmpty()) && mShowEmpty) {
            // The placeholder is built anew each time and is never reused as a tag row.
            TextView textView = new TextView(mContext);
            convertView = textView;
            textView.setText(R.string.empty_tags);
            textView.setTextColor(mContext.getResources().getColor(R.color.text_info_grey));
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            YNoteFontManager.setTypeface(convertView);
        } else {
            // A recycled view may be the earlier placeholder, which has no ViewHolder tag, so it
            // is dropped and a tag row is inflated instead.
            if (convertView instanceof TextView) {
                convertView = null;
            }

            ViewHolder mHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tag_item, parent, false);
                mHolder = new ViewHolder();
                mHolder.tagcheck = (CheckBox) convertView.findViewById(R.id.tagcheck);
                mHolder.tagtext = (TextView) convertView.findViewById(R.id.tagtext);
                convertView.setTag(mHolder);
                YNoteFontManager.setTypeface(convertView);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Tag mtag = mTag.get(position);
            mHolder.tagtext.setText(mtag.getName());
            mHolder.tagcheck.setTag(mtag);
            // The listener is removed before setChecked so that restoring a recycled row's state
            // does not report a click for this tag.
            mHolder.tagcheck.setOnCheckedChangeListener(null);
            mHolder.tagcheck.setChecked(containsTag(mtag));
            if (IsNormalTag == false) {
                mHolder.tagcheck.setOnCheckedChangeListener(mSmartTagCheckClickListener);
            } else {
                mHolder.tagcheck.setOnCheckedChangeListener(mTagCheckClickListener);
            }


            // A row click goes to onClick, which flips the box and so fires the check listener.
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reverse check state
        ViewHolder mHolder = (ViewHolder) v.getTag();
        if (mHolder != null) {
            mHolder.tagcheck.setChecked(!mHolder.tagcheck.isChecked());
        }
    }
    
    public void setTagListener(TagOnclickListener listener) {
        mTagClickListener = listener;
    }
    
    /**
     * Linear scan by name on every bind; a tag with a matching name counts as selected even if it
     * is a different object.
     */
    private boolean containsTag(Tag mtag) {
        boolean falg = false;
        for (Tag item : isSelected) {
            if (item.getName().equals(mtag.getName())) {
                falg = true;
                break;
            }
        }
        return falg;
    }
    
    /**
     * Copies into the adapter's own list, so later changes to the caller's list have no effect
     * here; null leaves the list empty.
     */
    public void setTags(List<Tag> mtags, boolean sort) {
        mTag.clear();
        if (mtags != null) {
            for (Tag item : mtags) {
                mTag.add(item);
            }
        }
        if (sort) {
            Collections.sort(mTag, TagComp);
        }
    }
    
    /**
     * Same copying rule as setTags; null clears the selection.
     */
    public void setSelectedTags(List<Tag> misSelected) {
        isSelected.clear();
        if (misSelected != null) {
            for (Tag item : misSelected) {
                isSelected.add(item);
            }            
        }
    }
    
    public void setShowEmpty(boolean show) {
        mShowEmpty = show;
    }
    
    static class ViewHolder {
        CheckBox tagcheck;
        TextView tagtext;
    }
    
    /**
     * Does nothing when no listener has been set or the box carries no tag.
     */
    private class TagCheckClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Tag mTag = (Tag) buttonView.getTag();
            if (mTag != null && mTagClickListener != null) {
                mTagClickListener.onTagCheckboxClicked(mTag, isChecked);
            }
        }
    }
    
    /**
     * Same as the normal listener but reports through onSmartTagClicked, used when the constructor
     * flag was false.
     */
    private class SmartTagCheckClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Tag mTag = (Tag) buttonView.getTag();
            if (mTag != null && mTagClickListener != null) {
                mTagClickListener.onSmartTagClicked(mTag, isChecked);
            }
        }
    }
}
