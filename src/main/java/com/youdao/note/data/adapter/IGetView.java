package com.youdao.note.data.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the row views of a ListDataAdapter.
 */
public interface IGetView {
    View getView(int position, View convertView, ViewGroup parent);
}
