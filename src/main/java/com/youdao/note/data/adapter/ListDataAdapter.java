package com.youdao.note.data.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list whose rows an IGetView makes. The list is read at every call, so
 * changes to it show after notifyDataSetChanged.
 */
public class ListDataAdapter<T> extends BaseAdapter {
    private final List<T> mData;

    private final IGetView mGetView;

    private ListDataAdapter(List<T> data, IGetView getView) {
        mData = data;
        mGetView = getView;
    }

    public static <T> ListDataAdapter<T> createAdapter(List<T> data, IGetView getView) {
        return new ListDataAdapter<T>(data, getView);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mGetView.getView(position, convertView, parent);
    }
}
