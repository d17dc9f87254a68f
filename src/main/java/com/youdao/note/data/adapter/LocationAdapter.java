/*
 * Lists the child locations of one LocationData node, one row per child. Each row shows the
 * child's name and an arrow only when that child has children of its own. Tapping a row passes
 * that child's LocationData to the OnLocationClickListener. The count falls back to zero when the
 * node or its children list is null.
 */
package com.youdao.note.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.data.LocationData;
import com.youdao.note.yz.R;

public class LocationAdapter extends BaseAdapter {

    private LocationData mData;
    private OnLocationClickListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;

    public LocationAdapter(LocationData data, OnLocationClickListener listener, Context ctx) {
        mData = data;
        mListener = listener;
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Only swaps the node. The list does not redraw until the caller notifies the adapter of the
     * change.
     */
    public void setData(LocationData data) {
        mData = data;
    }

    public int getCount() {
        if (mData != null && mData.children != null) {
            return mData.children.size();
        }
        return 0;
    }

    /**
     * Returns null for every position, and getItemId returns 0; getView binds rows straight from
     * mData.children.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.list_item_modify_location, null);
            View item = v.findViewById(R.id.item_area);
            TextView text = (TextView) v.findViewById(R.id.item_text);
            ImageView arrow = (ImageView) v.findViewById(R.id.item_arrow);
            v.setTag(new Holder(item, text, arrow));
        }
        // Relies on mData and its children being non-null, which holds whenever getCount reported
        // more than zero rows.
        final LocationData itemData = mData.children.get(position);
        Holder holder = (Holder) v.getTag();
        // A new listener is set on every bind so a recycled row reports the child now at this
        // position, not the one it showed first.
        holder.mItemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLocationClick(itemData);
                }
            }
        });
        holder.mItemText.setText(itemData.name);
        // A null or empty children list hides the arrow, marking the location as having no further
        // level.
        if (itemData.children != null && itemData.children.size() > 0) {
            holder.mItemArrow.setVisibility(View.VISIBLE);
        } else {
            holder.mItemArrow.setVisibility(View.GONE);
        }
        return v;
    }

    public class Holder {
        public View mItemArea;
        public TextView mItemText;
        public ImageView mItemArrow;

        public Holder(View itemArea, TextView itemText, ImageView itemArrow) {
            mItemArea = itemArea;
            mItemText = itemText;
            mItemArrow = itemArrow;
        }
    }

    /**
     * Callback that receives the LocationData of the tapped row.
     */
    public interface OnLocationClickListener {

        public void onLocationClick(LocationData data);
    }
}
