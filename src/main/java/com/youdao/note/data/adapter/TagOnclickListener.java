package com.youdao.note.data.adapter;

import com.youdao.note.data.Tag;

/**
 * Hears the tag rows of TagAdapter being ticked or unticked.
 */
public interface TagOnclickListener {

    public void onTagCheckboxClicked(Tag tag, boolean isChecked);

    public void onSmartTagClicked(Tag tag, boolean isChecked);
}
