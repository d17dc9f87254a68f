/*
 * Builds its whole view tree in code: a vertical layout holding an info row (photo, name and space
 * line) above a row of three text buttons of equal weight. The constructor leaves name and space
 * empty, so updateInfo must be called to fill them. updateInfo reads the login state from the
 * application object and sets the texts and which buttons are visible. Every click goes to the
 * single onClick, which matches the view by identity and forwards it to the registered listener.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.yz.R;

/**
 * 设置页顶部的用户信息区：头像、用户名和空间用量（id 为 user_info 的一行），
 * 会员、签到按钮（已登录时）或登录按钮（未登录时）。点击交给 OnClickViewListener。
 */
public class YDocSettingUserInfoLayout extends LinearLayout implements View.OnClickListener {

    public interface OnClickViewListener {
        void onClickUserPhotoView();

        void onClickSignInButton();

        void onClickLoginButton();

        void onClickVipButton();
    }

    /**
     * Sizes are in dp and are converted to pixels with the display density; at density 2.0, for
     * example, the photo is 112px and the padding 24px.
     */
    private static final int PHOTO_SIZE_DIP = 56;
    private static final int PADDING_DIP = 12;

    private OnClickViewListener mListener;

    private UserPhotoImageView mPhotoView;
    private TextView mNameView;
    private TextView mSpaceView;
    private TextView mVipButton;
    private TextView mSignInButton;
    private TextView mLoginButton;

    public YDocSettingUserInfoLayout(Context context) {
        this(context, null);
    }

    public YDocSettingUserInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates, so fractional pixels are dropped.
        int padding = (int) (PADDING_DIP * density);

        LinearLayout infoRow = new LinearLayout(context);
        // Gives the row the user_info id so it can be looked up with findViewById.
        infoRow.setId(R.id.user_info);
        infoRow.setOrientation(HORIZONTAL);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        infoRow.setPadding(padding, padding, padding, padding);
        addView(infoRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPhotoView = new UserPhotoImageView(context);
        int photoSize = (int) (PHOTO_SIZE_DIP * density);
        // Photo clicks go to this class's onClick like the buttons do.
        mPhotoView.setOnClickListener(this);
        infoRow.addView(mPhotoView, new LayoutParams(photoSize, photoSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 makes the text column fill the width left beside the photo.
        infoRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mNameView = new TextView(context);
        texts.addView(mNameView);
        mSpaceView = new TextView(context);
        texts.addView(mSpaceView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // No top padding, because the info row already pads its bottom.
        buttons.setPadding(padding, 0, padding, padding);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Order of adding sets left-to-right order; visible buttons share the row equally by
        // weight.
        mVipButton = addButton(buttons, R.string.be_senior, padding);
        mSignInButton = addButton(buttons, R.string.widgets_sign_in, padding);
        mLoginButton = addButton(buttons, R.string.login, padding);
    }

    private TextView addButton(LinearLayout parent, int textId, int padding) {
        TextView button = new TextView(getContext());
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        // Vertical padding is half the horizontal padding.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(this);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void registerOnClickListener(OnClickViewListener listener) {
        mListener = listener;
    }

    /**
     * 按当前登录用户刷新显示。
     */
    public void updateInfo() {
        YNoteApplication yNote = YNoteApplication.getInstance();
        boolean isLogin = yNote.isLogin();
        if (isLogin) {
            // Looked up by the logged-in user's id from the application object.
            GroupUserMeta user = GroupUserMeta.getGroupUserMetaById(yNote.getUserId_2());
            mPhotoView.load(user);
            String name = user.getName();
            // A null or empty display name falls back to the application's user name.
            mNameView.setText(name == null || name.length() == 0 ? yNote.getUserName() : name);
            UserMeta userMeta = yNote.getDataSource().getUserMeta();
            if (userMeta != null) {
                // Shown as used space, a slash, then quota, each formatted by formatFileSize.
                mSpaceView.setText(StringUtils.formatFileSize(userMeta.getUsedSpace()) + " / "
                        + StringUtils.formatFileSize(userMeta.getQuotaSpace()));
                mSpaceView.setVisibility(View.VISIBLE);
            } else {
                // Without stored user meta the space line is hidden rather than left stale.
                mSpaceView.setVisibility(View.GONE);
            }
            // Senior accounts get the renew text, all others the upgrade text.
            mVipButton.setText(yNote.isSeniorAccount() ? R.string.btn_renew_vip : R.string.be_senior);
        } else {
            // Logged out: the photo view is loaded with null.
            mPhotoView.load(null);
            mNameView.setText(R.string.tt_unlogin_account_name);
            mSpaceView.setVisibility(View.GONE);
        }
        // Logged in shows the VIP and sign-in buttons and hides login; logged out is the reverse.
        mVipButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        mSignInButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        mLoginButton.setVisibility(isLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is registered are dropped.
        if (mListener == null) {
            return;
        }
        // Views are compared by identity because none of them has an id.
        if (v == mPhotoView) {
            mListener.onClickUserPhotoView();
        } else if (v == mVipButton) {
            mListener.onClickVipButton();
        } else if (v == mSignInButton) {
            mListener.onClickSignInButton();
        } else if (v == mLoginButton) {
            mListener.onClickLoginButton();
        }
    }
}
