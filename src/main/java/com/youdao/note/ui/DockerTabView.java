/*
 * Builds a tab from an inflated layout holding a label and a red dot, with 5 dp padding on every
 * side. The label carries the text, the icon and the selected state.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.yz.R;

public class DockerTabView extends RelativeLayout{
    public TextView mNameView;
    public View mRedPoint;

    public DockerTabView(Context context) {
        this(context, null);
    }
    
    public DockerTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DockerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ybox_docker_tab, this, true);
        int padding = ScreenUtils.dip2px(context, 5);
        setPadding(padding, padding, padding, padding);
        mNameView = (TextView)findViewById(R.id.tab_name);
        mRedPoint = findViewById(R.id.red_point);
    }
    
    public void initTab(String str){
        mNameView.setText(str);
    }
    
    public void initTab(int resid){
        mNameView.setText(resid);
    }
    
    /**
     * Passes the state only to the label. Because super is not called, the tab view's own selected
     * flag stays unchanged.
     */
    @Override
    public void setSelected(boolean selected){
        mNameView.setSelected(selected);
    }
    
    public void setRedPoint(boolean enabled){
        // Uses GONE, not INVISIBLE, so a hidden dot takes no space.
        mRedPoint.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void initTab(int drawable, int resid) {
        mNameView.setText(resid);
        // Places the icon above the text.
        mNameView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }
}
