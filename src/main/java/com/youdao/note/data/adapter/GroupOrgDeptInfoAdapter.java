/*
 * Shows a group's organization and department details as label-and-value rows. The list holds
 * mixed objects, and getView picks the row content by type. An Organization gives an organization
 * row. An ArrayList of GroupDeptMeta gives one department row with all names joined and an arrow.
 * A single GroupDeptMeta gives a level row numbered by its position. Rows are inflated from the
 * layout id passed to the constructor, and their children are cached in a ViewHolder tag.
 */
package com.youdao.note.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.data.group.GroupDeptMeta;
import com.youdao.note.data.organization.Organization;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.R;

public class GroupOrgDeptInfoAdapter extends BaseAdapter{
    private Context context;
    /**
     * Elements are expected to be Organization, ArrayList of GroupDeptMeta or GroupDeptMeta. For
     * any other type, a recycled row keeps whatever text it showed before.
     */
    private List<Object> groupOrgDeptInfoList;
    private LayoutInflater layoutInflater;
    private int resourceId;

    public GroupOrgDeptInfoAdapter(Context context, List<Object> groupOrgDeptInfoList, int resourceId) {
        this.context = context;
        this.groupOrgDeptInfoList = groupOrgDeptInfoList;
        this.layoutInflater = LayoutInflater.from(context);
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return groupOrgDeptInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupOrgDeptInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the view to it.
            convertView = layoutInflater.inflate(resourceId, parent, false);
            holder = new ViewHolder();
            // This id comes from the imported org.xwalk.core R class, while the other two ids come
            // from the app's own R. The layout must contain views with all three ids.
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.tips = (TextView) convertView.findViewById(com.youdao.note.yz.R.id.tips);
            holder.arrow = (ImageView)convertView.findViewById(com.youdao.note.yz.R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object = groupOrgDeptInfoList.get(position);
        if (object instanceof Organization){
            holder.text.setText(context.getString(com.youdao.note.yz.R.string.organization));
            Organization mOrganization = (Organization)object;
            holder.tips.setText(mOrganization.getOrgName());
            holder.arrow.setVisibility(View.GONE);
        }else if (object instanceof ArrayList){
            ArrayList<GroupDeptMeta> mArrayList = (ArrayList)object;
            StringBuilder sb = new StringBuilder();
            String deptSeparator = context.getString(com.youdao.note.yz.R.string.dept_separator);
            // Puts the separator only between names. A, B, C gives A, sep, B, sep, C, and an empty
            // list gives an empty string.
            for (int i = 0; i < mArrayList.size(); i++) {
                sb.append(mArrayList.get(i).getDeptName());
                if (i != mArrayList.size() - 1){
                    sb.append(deptSeparator);
                }
            }
            holder.text.setText(context.getString(com.youdao.note.yz.R.string.department));
            holder.tips.setText(sb.toString());
            holder.arrow.setVisibility(View.VISIBLE);
        }else if(object instanceof GroupDeptMeta){
            GroupDeptMeta mGroupDeptMeta = (GroupDeptMeta)object;
            // The level number shown is the row's position. A GroupDeptMeta at position 2 is
            // labelled through the level format string with 2.
            holder.text.setText(String.format(context.getString(com.youdao.note.yz.R.string.department_level),position));
            holder.tips.setText(mGroupDeptMeta.getDeptName());
            holder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Caches a row's three child views in the row's tag so reused rows skip findViewById.
     */
    public class ViewHolder {
        TextView text;
        TextView tips;
        ImageView arrow;
    }
}
