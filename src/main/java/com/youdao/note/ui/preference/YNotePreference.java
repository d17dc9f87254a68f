/*
 * A settings row that inflates preference_item into itself and starts with every part hidden:
 * title, subtitle, checkable, button and image. Each setter reveals only the part it configures,
 * so a row shows just what its caller set up. When the checkable is visible, a row click toggles
 * it before handing the click on. The order of calls matters. setChecked, on the call that first
 * reveals the checkable, installs a toggle-only row click handler, and this replaces any listener
 * set earlier through setOnClickListener. A later setOnClickListener replaces that handler again,
 * still toggling first.
 */
package com.youdao.note.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.yz.R;

public class YNotePreference extends FrameLayout {
    private TextView mTitle;
    private TextView mSubTitle;
    private CompoundButton mCheckable;
    private Button mButton;
    private ImageView mImage;

    public YNotePreference(Context context) {
        this(context, null);
    }

    public YNotePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YNotePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to this view makes the inflated views its children, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.preference_item, this, true);

        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subTitle);
        mCheckable = (CompoundButton) findViewById(R.id.checkable);
        mButton = (Button) findViewById(R.id.button);
        mImage = (ImageView) findViewById(R.id.image);

        // Every part starts hidden so that rows which never call a setter take no space for it.
        mTitle.setVisibility(View.GONE);
        mSubTitle.setVisibility(View.GONE);
        mCheckable.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        mImage.setVisibility(View.GONE);

        setBackgroundResource(R.drawable.list_item_bg_selector);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resid) {
        setTitle(getResources().getString(resid));
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
        mSubTitle.setVisibility(View.VISIBLE);
    }

    public void setSubTitle(int resid) {
        setSubTitle(getResources().getString(resid));
    }

    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        mCheckable.setVisibility(View.VISIBLE);
        mCheckable.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling before calling the listener means the listener reads the new checked
                // state. Any OnCheckedChangeListener has already been notified by then.
                if (mCheckable.getVisibility() == View.VISIBLE) {
                    mCheckable.toggle();
                }
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the title and the checkable follow the enabled state. The subtitle, button and
        // image keep their own state.
        mTitle.setEnabled(enabled);
        mCheckable.setEnabled(enabled);
    }

    public void setChecked(boolean checked) {
        // The toggle-only row handler is installed only when this call first shows the checkable.
        // If setOnCheckedListener already revealed it, no row click handler is added here.
        if (mCheckable.getVisibility() != View.VISIBLE) {
            mCheckable.setVisibility(View.VISIBLE);
            super.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCheckable.toggle();
                }
            });
        }
        // CompoundButton notifies its OnCheckedChangeListener here when the state actually
        // changes, including changes made from code.
        mCheckable.setChecked(checked);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
        mButton.setVisibility(View.VISIBLE);

    }

    public void setImageOnClickListener(View.OnClickListener listener) {
        mImage.setOnClickListener(listener);
        mImage.setVisibility(View.VISIBLE);
    }

    public void setImageChecked(boolean checked) {
        // This swaps only the background drawable. The image becomes visible only through
        // setImageOnClickListener.
        int resId = checked ? R.drawable.switch_on : R.drawable.switch_off;
        mImage.setBackgroundResource(resId);
    }
}
