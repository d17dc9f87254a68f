/*
 * Shows a bottom-anchored share sheet whose buttons each map, through a static view-id table, to
 * an integer share type that is handed to a ThirdPartyShareListener and, for some types, counted
 * in usage logs. Callers configure it with the setters before it is shown. onCreateDialog wires
 * the clicks and caches views, then onActivityCreated applies the flags to visibility, builds the
 * optional permission section, fixes the root height and sets the title. The permission section
 * switches between a read-only summary and an editable panel of switches held by
 * PermissionSettingHolder, whose edited state is reported through onSharePermissionChange when
 * editing ends.
 */
package com.youdao.note.share;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.yz.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ThirdPartyShareDialogFragment extends YNoteDialogFragment
		implements View.OnClickListener, ShareSchema {
	
	/**
	 * Maps each clickable share view id to the share type passed to the listener. Its key set is
	 * also the list of views that onCreateDialog registers this fragment on, so every key must
	 * exist in the dialog layout, or findViewById returns null and the loop throws.
	 */
	private static final Map<Integer, Integer> sShareMap = new HashMap<Integer, Integer>(){
		private static final long serialVersionUID = -3020881735782225521L;
		{
			put(R.id.share_yx, 1);
			put(R.id.share_yx_friend, 2);
			put(R.id.share_wx, 3);
			put(R.id.share_wx_friend, 4);
			put(R.id.share_wqq, 6);
			put(R.id.share_mail, 7);
			put(R.id.share_sina, 5);
			put(R.id.share_link, 8);
			put(R.id.share_cqq, 9);
			put(R.id.share_qq_zone, 10);
			put(R.id.share_more, 14);
			put(R.id.share_qrcode, 11);
			put(R.id.share_corp, 12);
			put(R.id.share_long_image, 13);
		}
	};
	
	/**
	 * Null until set; while null, share clicks do nothing and permission changes are not reported.
	 */
	private ThirdPartyShareListener mShareListener;
	// 邮件，二维码，链接，更多默认开启；企业，长图默认关闭
	private boolean mMailEnable = true;
	/**
	 * These flags are read only once, in showOrHideSpecifiedShareMenu during onActivityCreated, so
	 * calling a setter after that point does not change the visible buttons.
	 */
	private boolean mQREnable = true;
	private boolean mCorpEnable = false;
	private boolean mLongImageEnable = false;
	private boolean mLinkEnable = true;
	private boolean mMoreEnable = true;
	
	// 协作编辑权限开关
	private boolean mIsShowCollabView = false;
	// 协作评论权限开关
	private boolean mIsShowCommentView = false; 
	// 搜索引擎权限开关
	private boolean mIsShowSearchView = false;
	// 修改操作开关
	private boolean mIsModifyPermissionEnable = false;
	
	/**
	 * The summary text is built from this state, and the permission section is built only when it
	 * is non-null.
	 */
	private SharePermissionState mSharePermissionState;
	
	/**
	 * Share areas that are hidden while permissions are edited and restored afterwards.
	 */
	private View mThirdPartyShareScrollView;
	private View mInnerShareScrollView;
	
	private View mPermissionModifyBtn;
	/**
	 * Created only in showOrHidePermissionSettingView, so these stay null when the permission
	 * section is hidden; isSettingPremission depends on that null check.
	 */
	private PermissionSettingHolder mPermissionSettingHolder;
	private View mPermissionSettingLayout;
	private TextView mPermissionText;
	private View mPermissionDivider;
	private View mThirdPartyDivider;
	
	/**
	 * Serves as both the cancel and the finish button: its label and its click action depend on
	 * whether the permission panel is visible.
	 */
	private Button mCompleteBtn;
	
	private String mTitle;
	private Drawable mTitleDrawable;
	
	public void setThirdPartyShareListener(ThirdPartyShareListener listener) {
		mShareListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow();
		// requestFeature must run before setContentView, otherwise the platform throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, so only the layout's own drawables show.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWindowAnimations(R.style.shareDialogWindowAnim);
		dialog.setContentView(R.layout.third_party_share_dialog_view);
		// Copies the current window attributes and overrides only gravity and size, which pins the
		// sheet to the bottom edge at full width.
		WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
		attr.copyFrom(window.getAttributes());
		attr.gravity = Gravity.BOTTOM | Gravity.LEFT;
		attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attr);
		
		Set<Integer> idSet = sShareMap.keySet();
		for(Integer id : idSet) {
			dialog.findViewById(id).setOnClickListener(this);
		}
		mCompleteBtn = (Button)dialog.findViewById(R.id.share_none);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the permission panel is open, this button closes the panel and commits the
				// edit instead of dismissing the dialog.
				if(isSettingPremission()) {
					stopModifyPermission();
				} else {
					dismiss();
				}
			}
		});
		mThirdPartyShareScrollView = dialog.findViewById(R.id.third_party_share_scrollview);
		mInnerShareScrollView = dialog.findViewById(R.id.inner_share_scrollview);
		mPermissionDivider = dialog.findViewById(R.id.permission_divider);
		mThirdPartyDivider = dialog.findViewById(R.id.share_third_party_divider);
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: button and permission visibility are settled before initDialogHeight
		// measures the root. getDialog is usable here because onCreateDialog has already run.
		super.onActivityCreated(savedInstanceState);
		showOrHideSpecifiedShareMenu();
		showOrHideWxShareMenus();
		showOrHidePermissionSettingView();
		initDialogHeight();
		initTitle();
	}
	
	public void setMailEnable(boolean mailEnable) {
		mMailEnable = mailEnable;
	}
	
	public void setQREnable(boolean qREnable) {
		mQREnable = qREnable;
	}
	
	public void setCorpEnable(boolean corpEnable) {
		mCorpEnable = corpEnable;
	}
	
	public void setLongImageEnable(boolean longImageEnable) {
		mLongImageEnable = longImageEnable;
	}
	
	public void setLinkEnable(boolean linkEnable) {
		mLinkEnable = linkEnable;
	}
	
	public void setMoreEnable(boolean moreEnable) {
		mMoreEnable = moreEnable;
	}
	
	public void setShowCollabView(boolean isShowCollabView) {
		mIsShowCollabView = isShowCollabView;
	}
	
	public void setShowCommentView(boolean isShowCommentView) {
		mIsShowCommentView = isShowCommentView;
	}
	
	public void setShowSearchView(boolean isShowSearchView) {
		// The search row is kept only when the caller asks for it and mYNote also reports the
		// search engine setting as enabled.
		mIsShowSearchView = isShowSearchView && mYNote.isSearchEngineSettingEnabled();
	}
	
	public void setModifyPermissionEnable(boolean modifyPermissionEnable) {
		mIsModifyPermissionEnable = modifyPermissionEnable;
	}
	
	public void setPermissionSetting(SharePermissionState sharePermission) {
		mSharePermissionState = sharePermission;
	}
	
	public void setTitle(String title, Drawable drawable) {
		mTitle = title;
		mTitleDrawable = drawable;
	}

	private void showOrHideSpecifiedShareMenu() {
		Dialog dialog = getDialog();
		// These first two entries are hidden whatever the flags are; the rest follow the setters'
		// flags.
		dialog.findViewById(R.id.share_wqq).setVisibility(View.GONE);
		dialog.findViewById(R.id.share_mail).setVisibility(View.GONE);
		dialog.findViewById(R.id.share_qrcode).setVisibility(mQREnable ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.share_corp).setVisibility(mCorpEnable ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.share_long_image).setVisibility(mLongImageEnable ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.share_link).setVisibility(mLinkEnable ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.share_more).setVisibility(mMoreEnable ? View.VISIBLE : View.GONE);
	}
	
	private void showOrHideWxShareMenus() {
		// Both WeChat entries share one visibility, decided by WXUtils.isWXSupported when the
		// dialog is set up.
		int visibility = WXUtils.isWXSupported() ? View.VISIBLE : View.GONE;
		Dialog dialog = getDialog();
		dialog.findViewById(R.id.share_wx).setVisibility(visibility);
		dialog.findViewById(R.id.share_wx_friend).setVisibility(visibility);
	}
	
	private void showOrHidePermissionSettingView() {
		Dialog dialog = getDialog();
		// The section appears only when at least one permission row is requested and a state was
		// supplied; otherwise its views stay unbound and the holder fields stay null.
		if((mIsShowCollabView || mIsShowCommentView || mIsShowSearchView) && null != mSharePermissionState) {
			dialog.findViewById(R.id.permission_setting_state_layout).setVisibility(View.VISIBLE);
			mPermissionModifyBtn = dialog.findViewById(R.id.permission_setting_modify);
			// Without modify rights the button is hidden and the holder's switches are disabled,
			// so the section is read-only.
			mPermissionModifyBtn.setVisibility(mIsModifyPermissionEnable ? View.VISIBLE : View.GONE);
			mPermissionModifyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startModifyPermission();
				}
			});
			mPermissionText = (TextView)dialog.findViewById(R.id.permission_setting_text);
			mPermissionSettingLayout = dialog.findViewById(R.id.permission_setting_layout);
			mPermissionSettingHolder = new PermissionSettingHolder(mPermissionSettingLayout);
			mPermissionSettingHolder.setViewVisible(mIsShowCollabView, mIsShowCommentView, mIsShowSearchView);
			mPermissionSettingHolder.setData(mSharePermissionState, mIsModifyPermissionEnable);
			updatePermissionStateView();
		} else {
			dialog.findViewById(R.id.permission_setting_state_layout).setVisibility(View.GONE);
		}
	}

	private void initDialogHeight() {
		final View rootView = getDialog().findViewById(R.id.root_view);
		// Waits for the first layout pass that gives a positive height, then sets that height as
		// an explicit layout parameter so the sheet keeps its size when the share areas are hidden
		// during permission editing. The listener removes itself only after this, so zero-height
		// passes are skipped.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int height = rootView.getHeight();
				if(height > 0) {
					ViewGroup.LayoutParams params = rootView.getLayoutParams();
					params.height = height;
					rootView.setLayoutParams(params);
					// removeOnGlobalLayoutListener exists from API 16; older releases only offer
					// the deprecated name.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});
	}
	
	private void initTitle() {
		// The text is set even when mTitle is null. The drawable gets its intrinsic bounds first,
		// because setCompoundDrawables does not set bounds by itself.
		TextView textView = (TextView)getDialog().findViewById(org.xwalk.core.R.id.title);
		textView.setText(mTitle);
		if(null != mTitleDrawable) {
			mTitleDrawable.setBounds(0, 0, 
					mTitleDrawable.getIntrinsicWidth(), 
					mTitleDrawable.getIntrinsicHeight());
			textView.setCompoundDrawables(mTitleDrawable, null, null, null);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Unknown ids give a null type and are ignored. The listener is called first; after that,
		// only types 3, 4, 5, 9, 10 and 14 are counted by both the recorder and the reporter. For
		// example, share_wx gives 3, which records WeChatShareTimes and reports WeChatShare;
		// share_link gives 8, which falls to default and logs nothing.
		Integer shareType = sShareMap.get(v.getId());
		if(shareType != null && mShareListener != null) {
			mShareListener.onThirdPartyShare(this, shareType);
			LogRecorder recorder = YNoteApplication.getInstance().getLogRecorder();
			LogReporter reporter = LogReporter.getInstance();
			
			String recorderTag = null;
			String reporterTag = null;
			
			switch (shareType) {
			case 3:
				recorderTag = "WeChatShareTimes";
				reporterTag = "WeChatShare";
				break;
			case 4:
				recorderTag = "WeChatMomentsShareTimes";
				reporterTag = "WeChatMomentsShare";
				break;
			case 5:
				recorderTag = "WeiboShareTimes";
				reporterTag = "WeiboShare";
				break;
			case 9:
				recorderTag = "QQShareTimes";
				reporterTag = "QQShare";
				break;
			case 10:
				recorderTag = "QzoneShareTimes";
				reporterTag = "QzoneShare";
				break;
			case 14:
				recorderTag = "MoreShareTimes";
				reporterTag = "MoreShare";
				break;
			default:
				break;
			}
			
			if(null != recorderTag) {
				recorder.addTime(recorderTag);
				reporter.addLog(LogType.ACTION, reporterTag);
			}
		}
	}
	
	/**
	 * True only while the panel exists and is visible; startModifyPermission shows it and
	 * stopModifyPermission hides it.
	 */
	private boolean isSettingPremission() {
		return null != mPermissionSettingLayout && mPermissionSettingLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Works only after the permission section is built, since it uses mPermissionModifyBtn and
	 * mPermissionSettingLayout; the click listener that calls it exists only then.
	 */
	private void startModifyPermission() {
		mThirdPartyShareScrollView.setVisibility(View.GONE);
		mInnerShareScrollView.setVisibility(View.GONE);
		mPermissionDivider.setVisibility(View.GONE);
		mThirdPartyDivider.setVisibility(View.GONE);
		mPermissionModifyBtn.setVisibility(View.GONE);
		mPermissionSettingLayout.setVisibility(View.VISIBLE);
		// Slides the panel in from 900 pixels to the right back to its place, over 200 ms.
		TranslateAnimation anim = new TranslateAnimation(900,0,0,0);
		anim.setDuration(200);
		mPermissionSettingLayout.startAnimation(anim);
		mPermissionText.setText(R.string.share_permission_modify);
		mCompleteBtn.setText(R.string.finish);
	}
	
	/**
	 * Restores the share areas and the summary. The holder's edited state goes to the listener
	 * only when modifying was allowed.
	 */
	private void stopModifyPermission() {
		mThirdPartyShareScrollView.setVisibility(View.VISIBLE);
		mInnerShareScrollView.setVisibility(View.VISIBLE);
		mPermissionDivider.setVisibility(View.VISIBLE);
		mThirdPartyDivider.setVisibility(View.VISIBLE);
		mPermissionModifyBtn.setVisibility(mIsModifyPermissionEnable ? View.VISIBLE : View.GONE);
		mPermissionSettingLayout.setVisibility(View.GONE);
		mCompleteBtn.setText(R.string.cancel);
		updatePermissionStateView();
		if(null != mShareListener && mIsModifyPermissionEnable) {
			mShareListener.onSharePermissionChange(mPermissionSettingHolder.getPermissionState());
		}
	}
	
	/**
	 * Takes new state from outside. If the panel exists, it rebuilds the switches from the new
	 * state, dropping any unsaved toggles, then refreshes the summary; before the section exists,
	 * only the field is stored.
	 */
	public void updatePermissionSetting(SharePermissionState sharePermission) {
		mSharePermissionState = sharePermission;
		if(null != mPermissionSettingHolder) {
			mPermissionSettingHolder.setData(sharePermission, mIsModifyPermissionEnable);
		}
		updatePermissionStateView();
	}
	
	private void updatePermissionStateView() {
		// getString needs an attached fragment, so this returns early when the fragment is not
		// added, or when the permission section was never built.
		if(!isAdded() || null == mPermissionText) {
			return;
		}
		// Joins localized pieces: the prefix, then for each shown row an enable or disable word
		// plus the row name, with a comma after the edit part. With only the comment row shown,
		// the text is the prefix, the state word and the comment label; search permission is never
		// part of the text.
		StringBuilder builder = new StringBuilder(getString(R.string.share_permission));
		if(mIsShowCollabView) {
			if(mSharePermissionState.isCollabEnable())
				builder.append(getString(R.string.enable));
			else
				builder.append(getString(R.string.disable));
			builder.append(getString(R.string.edit)).append(",");
		}
		if(mIsShowCommentView) {
			if(mSharePermissionState.isCommentEnable())
				builder.append(getString(R.string.enable));
			else
				builder.append(getString(R.string.disable));
			builder.append(getString(R.string.note_comment));
		}
		mPermissionText.setText(builder);
	}
	
	/**
	 * Implemented by the host: onThirdPartyShare receives the mapped share type, and
	 * onSharePermissionChange receives the holder's edited state.
	 */
	public interface ThirdPartyShareListener {
		void onThirdPartyShare(ThirdPartyShareDialogFragment dialog, int shareType);
		void onSharePermissionChange(SharePermissionState sharePermissionState);
	}
	
	/**
	 * Binds the three preference switches in the permission panel and keeps the rule that enabled
	 * collaboration forces comment on and locks the comment switch.
	 */
	private class PermissionSettingHolder {
		private YNotePreference mSearchEngineView;
		private View mSearchEngineDivider;
		private YNotePreference mCollabView;
		private View mCollabDivider;
		private YNotePreference mCommentView;
		private View mCommentDivider;
		private SharePermissionState mPermissionState;
		
		public PermissionSettingHolder(View rootView) {
			mSearchEngineView = (YNotePreference)rootView.findViewById(R.id.search_engine_enable);
			mSearchEngineView.setBackground(null);
			mSearchEngineView.setTitle(R.string.search_engine_enable);
			mSearchEngineView.setSubTitle(R.string.search_engine_enable_desc);
			mSearchEngineDivider = rootView.findViewById(R.id.search_engine_divider);
			mCollabView = (YNotePreference)rootView.findViewById(R.id.collab_enable);
			mCollabView.setBackground(null);
			mCollabView.setTitle(R.string.collab_enable);
			mCollabDivider = rootView.findViewById(R.id.collab_divider);
			mCommentView = (YNotePreference)rootView.findViewById(R.id.comment_enable);
			mCommentView.setBackground(null);
			mCommentView.setTitle(R.string.comment_enable);
			mCommentDivider = rootView.findViewById(R.id.comment_divider);
		}
		
		public void setViewVisible(boolean isShowCollabView, boolean isShowCommentView, boolean isShowSearchView) {
			mCollabView.setVisibility(isShowCollabView ? View.VISIBLE : View.GONE);
			mCollabDivider.setVisibility(isShowCollabView ? View.VISIBLE : View.GONE);
			mCommentView.setVisibility(isShowCommentView ? View.VISIBLE : View.GONE);
			mCommentDivider.setVisibility(isShowCommentView ? View.VISIBLE : View.GONE);
			mSearchEngineView.setVisibility(isShowSearchView ? View.VISIBLE : View.GONE);
			mSearchEngineDivider.setVisibility(isShowSearchView? View.VISIBLE : View.GONE);
		}

		public void setData(SharePermissionState permissionState, final boolean enable) {
			// Toggles write to the object returned by copy() rather than to the passed state; each
			// call replaces that object and all three listeners.
			mPermissionState = permissionState.copy();
			
			mSearchEngineView.setChecked(mPermissionState.isSearchEngineEnable());
			mSearchEngineView.setEnabled(enable);
			mSearchEngineView.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mPermissionState.setSearchEngineEnable(isChecked);
				}
			});
			mCollabView.setChecked(mPermissionState.isCollabEnable());
			mCollabView.setEnabled(enable);
			mCollabView.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mPermissionState.setCollabnable(isChecked);
					// Turning collab on shows comment checked and disabled. Turning it off makes
					// comment editable again when editing is allowed, and leaves it checked only
					// if the state holds comment enabled.
					mCommentView.setChecked(mPermissionState.isCommentEnable() || isChecked);
					mCommentView.setEnabled(enable && !isChecked);
				}
			});
			
			// The initial display follows the same rule: comment shows checked when either
			// permission is on, and is editable only while collab is off.
			mCommentView.setChecked( mPermissionState.isCommentEnable() || mPermissionState.isCollabEnable());
			mCommentView.setEnabled(enable && !mPermissionState.isCollabEnable());
			mCommentView.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mPermissionState.setCommentEnable(isChecked);
				}
			});
		}
		
		public SharePermissionState getPermissionState() {
			return mPermissionState;
		}
		
	}

}
