/*
 * A login screen for an Android note app: it collects an account name and password, offers
 * mail-domain completions under the account field, and shows third-party login buttons. The view
 * is inflated in onCreateView. onActivityCreated then binds the fields and restores typed text
 * from mBundle. Clicks on the screen's controls all go to the single onClick switch. Typed
 * credentials go through startLogin, which validates them and hands them to doCommonLogin in the
 * parent class. Failures come back through onLoginFailed, which may reveal the verification-code
 * row and reload its image so the next attempt can include a code.
 */
package com.youdao.note.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.SingleWebViewActivity;
import com.youdao.note.activity2.WebActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.adapter.IGetView;
import com.youdao.note.data.adapter.ListDataAdapter;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.LoginVCodeImageView;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extends WithOpenAuthLoginFragment, which supplies doOpenAuthLogin, the base doCommonLogin and
 * onLoginFailed, showLoginDialog and mYNote; this class adds the account/password form on top.
 */
public class EntryLoginFragment extends WithOpenAuthLoginFragment implements View.OnClickListener {
	public static final String KEY_FIND_BACK_PASSWORD_URL = "http://reg.163.com/getpasswd/RetakePassword.jsp ";

	private static final int ENTRY_MODE_COMMON = 0;
	private static final int ENTRY_MODE_ZTE = 1;

	public static final String SHOW_BACK = "show_back";
	public static final String DELIVERY_ACCOUNT = "dilivery_account";
	public static final String DELIVERY_PASSWORD = "dilivery_password";

	/**
	 * Domains offered as completions, in this display order; the suggestion list is rebuilt from
	 * this array on every keystroke.
	 */
	private static final String[] MAIL_SUFFIXES = new String[] { "163.com", "126.com",
			"yeah.net", "qq.com", "vip.163.com", "vip.126.com", "188.com",
			"gmail.com", "sina.com", "hotmail.com" };

	/**
	 * Caps how many suggestion rows the list is sized to show at once; further rows stay reachable
	 * by scrolling.
	 */
	private static final int MAX_ITEM_NUM = 3;

	private static final String MAIL_SEPARATOR = "@";

	/**
	 * Backing list shared with the suggestion adapter: the text watcher clears and refills it in
	 * place, so the adapter sees new items after notifyDataSetChanged.
	 */
	private ArrayList<String> mailSuffixesArrayList;
	
	private EditText mAccount;
	private ListView mSuggestionListView;
	private EditText mPassword;
	private View mVerificationCodeView;
	private View mVerificationCodeDividerView;
	private LoginVCodeImageView mVerificationImageView;
	private View mRefreshVerificationButton;
	private EditText mVerificationCode;
	private Button mLoginButton;
	private Button mRegistButton;
	private View mForgetPassword;
	private View mOtherLoginEntry;

	private ImageView mWXButton;
	private ImageView mSinaWeiboButton;
	private ImageView mQQWeiboButton;
	private ImageView mQQButton;
	private ImageView mHuaweiButton; 
	private ImageView mEnterpriseEmailButton;

	private View mMoreLogin;
	private TextView mMoreButton;
	
	private ImageView mZXButton;
	
	/**
	 * Starts as the fragment arguments; onConfigurationChanged writes the typed account and
	 * password into it so the rebuilt view can restore them.
	 */
	private Bundle mBundle;
	private int mLastOrentation;
	/**
	 * Picks which third-party ViewStub initThirdPartViews inflates; it starts at ENTRY_MODE_ZTE
	 * and nothing here reassigns it.
	 */
	private int mEntryMode = ENTRY_MODE_ZTE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity2_login, container, false);
		// The verification views are bound from the freshly inflated layout here, before
		// onActivityCreated, so they exist when the other init methods and later callbacks use
		// them.
		initVerificationCodeView(v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getYNoteActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mBundle = getArguments();
		
		// Account and password must be bound before the fragment is rebuilt on rotation, since
		// onConfigurationChanged reads both fields.
		initCommonAcountViews();
		
		initThirdPartViews();
		initOtherViews();
		
		mLastOrentation = getResources().getConfiguration().orientation;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the orientation changes, the typed text is stashed in mBundle and the fragment is
		// detached and reattached, which recreates its view. initAcountAndSuggestion and
		// initPassword then read the text back. commitAllowingStateLoss lets this run even if the
		// activity state was already saved.
		if(newConfig.orientation != mLastOrentation) {
			mLastOrentation = newConfig.orientation;
			if(mBundle == null)
				mBundle = new Bundle();
			mBundle.putString(DELIVERY_ACCOUNT, mAccount.getText().toString());
			mBundle.putString(DELIVERY_PASSWORD, mPassword.getText().toString());
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	private void initOtherViews() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		boolean showBack = false;
		if(mBundle != null)
			showBack = mBundle.getBoolean(SHOW_BACK, false);
		// The back arrow shows only when the caller passed SHOW_BACK as true; with no arguments it
		// stays hidden.
		back.setVisibility(showBack? View.VISIBLE : View.GONE);
	}

	private void initCommonAcountViews() {
		mLoginButton = (Button) findViewById(R.id.login);
		mLoginButton.setOnClickListener(this);

		mRegistButton = (Button) findViewById(R.id.register);
		mRegistButton.setOnClickListener(this);

		mForgetPassword = findViewById(R.id.forget_password);
		mForgetPassword.setOnClickListener(this);

		initAcountAndSuggestion();
		initPassword();
	}

	private void initAcountAndSuggestion() {
		mAccount = (EditText) findViewById(R.id.account);
		mSuggestionListView = (ListView)findViewById(R.id.suggestion_list_view);

		if(mBundle != null) {
			String account = mBundle.getString(DELIVERY_ACCOUNT);
			if(account != null)
				mAccount.setText(account);
		}

		// A fresh mutable copy is needed because the watcher below clears and refills this list;
		// the Arrays.asList view of the array cannot change size.
		mailSuffixesArrayList = new ArrayList<String>(Arrays.asList(MAIL_SUFFIXES));
		ListDataAdapter<String> adapter = ListDataAdapter.createAdapter(
				mailSuffixesArrayList, new IGetView() {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// Rows are inflated without a parent so the height loop below can measure
						// each one on its own; the same getView serves both the list and that
						// measuring.
						if (convertView == null)
							convertView = LayoutInflater.from(getActivity()).inflate(R.layout.login_suggest_item, null);
						TextView text = (TextView) convertView.findViewById(R.id.suggest_text);
						text.setText(mailSuffixesArrayList.get(position));
						YNoteFontManager.setTypeface(convertView);
						return convertView;
					}
				});
		mSuggestionListView.setAdapter(adapter);
		mSuggestionListView.setVisibility(View.GONE);

		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = mAccount.getText().toString();
                if(StringUtils.isBlank(text))
                    text = "";
                text = text.trim();
				boolean isContainMailSeparator = text.indexOf(MAIL_SEPARATOR) >= 0 ? true
						: false;
				mailSuffixesArrayList.clear();
				for(int i = 0; i < MAIL_SUFFIXES.length; i++) {
					if(!isContainMailSeparator) {
						mailSuffixesArrayList.add(text + MAIL_SEPARATOR + MAIL_SUFFIXES[i]);
					} else {
						String textSuffix = text.substring(text.indexOf(MAIL_SEPARATOR) + 1);
						String textPrefix = text.substring(0, text.indexOf(MAIL_SEPARATOR));
                        if (MAIL_SUFFIXES[i].startsWith(textSuffix))
                            mailSuffixesArrayList.add(textPrefix + MAIL_SEPARATOR + MAIL_SUFFIXES[i]);
					}
				}

				@SuppressWarnings("unchecked")
				ListDataAdapter<String> adapter = (ListDataAdapter<String>) mSuggestionListView.getAdapter();
				if(adapter != null) {
					// Size the list to show at most MAX_ITEM_NUM suggestions
					int currentCount = mailSuffixesArrayList.size();
					int TotalHeight = 0;
					// Sums measured heights of the first rows, up to three, then adds one divider
					// per shown row. For five matches and 40px rows with 1px dividers the list
					// gets 3*40+3 = 123px. measure(0, 0) asks for unspecified size, so each row
					// reports its natural height.
					for(int i = 0; i < currentCount && i < MAX_ITEM_NUM; i++) {
						View listItem = adapter.getView(i, null, mSuggestionListView);
						listItem.measure(0, 0);
						TotalHeight += listItem.getMeasuredHeight();
					}

					int num = currentCount > MAX_ITEM_NUM ? MAX_ITEM_NUM
							: currentCount;
					TotalHeight += mSuggestionListView.getDividerHeight() * num;

					mSuggestionListView.getLayoutParams().height = TotalHeight;

					// Blank input still fills the list with "@domain" entries, so emptiness of the
					// text, not of the list, is what hides it here.
					if (text.length() == 0 || mailSuffixesArrayList.size() == 0)
						mSuggestionListView.setVisibility(View.GONE);
					else
						mSuggestionListView.setVisibility(View.VISIBLE);

					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});


		mSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting the text fires the watcher above, which rebuilds and may reshow the
				// list; hiding it afterwards keeps it closed once a suggestion is chosen.
				mAccount.setText(mSuggestionListView.getItemAtPosition(position).toString());
				mSuggestionListView.setVisibility(View.GONE);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initPassword() {
		mPassword = (EditText) findViewById(R.id.password);
		if(mBundle != null) {
			String password = mBundle.getString(DELIVERY_PASSWORD);
			if(password != null)
				mPassword.setText(password);
		}
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				L.d(this, "actionId is " + actionId);
				// Only IME_ACTION_NONE submits from the keyboard; any other action id is returned
				// as unhandled so the system's default behaviour runs.
				if (actionId == EditorInfo.IME_ACTION_NONE) {
					startLogin();
					return true;
				} else {
					return false;
				}
			}
		});

		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field gets the app font, so the hint shows in it; once characters are
				// typed the field switches to the platform default typeface.
				if (s == null || TextUtils.isEmpty(s.toString())) {
					YNoteFontManager.setTypeface(mPassword);
				} else {
					YNoteFontManager.setTypeface(mPassword, Typeface.DEFAULT);
				}

			}
		});
	}

	private void initVerificationCodeView(View layoutView) {
		mVerificationCodeView = layoutView.findViewById(R.id.verification_code_view);
		mVerificationCodeDividerView = layoutView.findViewById(R.id.verification_code_view_divider);
		mVerificationImageView = (LoginVCodeImageView)layoutView.findViewById(R.id.code_img);
		mRefreshVerificationButton = layoutView.findViewById(R.id.refresh_code);
		mVerificationCode = (EditText) layoutView.findViewById(R.id.verification_code);
		YNoteFontManager.setTypeface(mVerificationCodeView);
		mRefreshVerificationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches a new code image using the cookie held by mYNote; the typed code is left
				// untouched, unlike updateVerificationCodeIfNeed.
				mVerificationImageView.load(mYNote.getVCodeCookie());
			}
		});
	}

	/**
	 * Showing the code row also changes the password field's IME action to NEXT, so the keyboard
	 * moves on to the code field; hiding it sets DONE.
	 */
	private void showOrHideVCodeView(boolean show) {
		int vis = show ? View.VISIBLE : View.GONE;
		mVerificationCodeDividerView.setVisibility(vis);
		mVerificationCodeView.setVisibility(vis);
		if(show)
			mPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		else
			mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	private void initThirdPartViews() {
		ViewStub viewStub = null;
		// An unknown mode, or a layout without the chosen stub, leaves every third-party field
		// null and skips binding.
		switch (mEntryMode) {
		case ENTRY_MODE_COMMON:
			viewStub = (ViewStub)findViewById(R.id.login_other_common_entry_stub);
			break;
		case ENTRY_MODE_ZTE:
			viewStub = (ViewStub)findViewById(R.id.login_other_zte_entry_stub);
			break;
		default:
			return;
		}
		if(viewStub == null) return;

		mOtherLoginEntry = viewStub.inflate();
		mSinaWeiboButton = (ImageView)mOtherLoginEntry.findViewById(R.id.sina_login);
		mSinaWeiboButton.setOnClickListener(this);
		mQQWeiboButton = (ImageView)mOtherLoginEntry.findViewById(R.id.qq_weibo_login);
		mQQWeiboButton.setOnClickListener(this);
		mQQButton = (ImageView)mOtherLoginEntry.findViewById(R.id.qq_cqq_login);
		mQQButton.setOnClickListener(this);
		mHuaweiButton = (ImageView)mOtherLoginEntry.findViewById(R.id.huawei_login);
		mHuaweiButton.setOnClickListener(this);
		mWXButton = (ImageView)mOtherLoginEntry.findViewById(R.id.wx_login);
		mWXButton.setOnClickListener(this);

		// Looked up on the fragment's own layout rather than inside the inflated stub, so this
		// button must exist in the main layout.
		mEnterpriseEmailButton = (ImageView)findViewById(R.id.enterprise_email_login);
		mEnterpriseEmailButton.setOnClickListener(this);

		mMoreButton = (TextView)mOtherLoginEntry.findViewById(R.id.more_button);
		// The expandable "more" section is bound only when the inflated layout has a more_button;
		// its tag holds the expanded state, starting collapsed.
		if(mMoreButton != null) {
			mMoreLogin = mOtherLoginEntry.findViewById(R.id.more_third_party_login);
			mMoreButton.setOnClickListener(this);
			mMoreButton.setTag(Boolean.valueOf(false));
		}

		if(mEntryMode == ENTRY_MODE_ZTE) {
			mZXButton = (ImageView)mOtherLoginEntry.findViewById(R.id.zx_login);
			mZXButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Posted instead of run inline, so hiding the keyboard and going back happen after
			// this click has finished dispatching.
			new Handler().post(new Runnable(){

				@Override
				public void run() {
					hideKeyboard();
					getActivity().onBackPressed();
				}
			});
			break;
		case R.id.sina_login:
			doOpenAuthLogin(1, 22);
			break;
		case R.id.qq_cqq_login:
			doOpenAuthLogin(2, 23);
			break;
		case R.id.qq_weibo_login:
			doOpenAuthLogin(3, 24);
			break;
		case R.id.login:
			startLogin();
			break;
		case R.id.forget_password: {
			Intent intent = new Intent(getActivity(), SingleWebViewActivity.class);
			intent.putExtra("key_title", getString(R.string.find_back_password));
			intent.putExtra("key_url", KEY_FIND_BACK_PASSWORD_URL);
			startActivity(intent);
		}
			break;
		case R.id.register: {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("web_conetnt", 3);
			startActivityForResult(intent, ActivityConsts.REQUEST_CODE.REGIST);
		}
			break;
		case R.id.wx_login:
			doOpenAuthLogin(5, 80);
			break;
		case R.id.enterprise_email_login:
			doOpenAuthLogin(6, 81);
			break;
		case R.id.more_button: {
			// Flips the Boolean kept in the tag; collapsing uses INVISIBLE rather than GONE, so
			// the hidden row keeps its space in the layout.
			Boolean isMoreExpand = (Boolean)mMoreButton.getTag();
			isMoreExpand = !isMoreExpand.booleanValue();
			mMoreButton.setTag(isMoreExpand);
			int resId = isMoreExpand? R.drawable.menu_more_collapse : R.drawable.menu_more_expand ;
			int visibilityID = isMoreExpand? View.VISIBLE : View.INVISIBLE;
			mMoreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			mMoreLogin.setVisibility(visibilityID);
		}
			break;
		case R.id.huawei_login:
			doOpenAuthLogin(4, 25);
			break;
		case R.id.zx_login:
			doOpenAuthLogin(7, 26);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(this, "requestCode = " + requestCode);
		switch (requestCode) {
		case ActivityConsts.REQUEST_CODE.REGIST:
			L.d(this, "Regist succeed.");
			// A successful registration returns the new credentials. With a password, login starts
			// at once: they go to doCommonLogin as returned, without the hashing and domain
			// completion startLogin applies. Without one, focus moves to the password field and
			// the suggestion list, reopened by setting the account text, is hidden.
			if (data != null && resultCode == Activity.RESULT_OK) {
				L.d(this, "Regist succeed.");
				String userName = data.getStringExtra("username");
				String passWord = data.getStringExtra("password");
				mAccount.setText(userName);
				if (!TextUtils.isEmpty(passWord)) {
					showLoginDialog();
					mPassword.setText(passWord);
					doCommonLogin(userName, passWord, null);
				} else {
					mSuggestionListView.setVisibility(View.GONE);
					mPassword.requestFocus();
				}

			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void startLogin() {
		getYNoteActivity().checkIsDeletingData();
		String userName = mAccount.getText().toString();
		String passWord = mPassword.getText().toString();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
			UIUtilities.showToast(getActivity(), R.string.username_pwd_empty);
			return;
		}

		// isShown is true only when the code row and all its ancestors are visible, so the code is
		// required only after onLoginFailed has revealed it.
		boolean verificationCodeRequired = mVerificationCodeView.isShown();
		String verificationCode = mVerificationCode.getText().toString();
		if(verificationCodeRequired) {
			if(TextUtils.isEmpty(verificationCode)) {
				UIUtilities.showToast(getActivity(), R.string.verificationcode_empty);
				return;
			} else if(!isValidVCode(verificationCode)) {
				UIUtilities.showToast(getActivity(), R.string.wrong_vcode);
				return;
			}
		}

		passWord = EncryptUtils.md5Digest(passWord);
		userName = userName.trim().toLowerCase();
		if (!userName.contains("@")) {
			userName += "@163.com";
		}
		String tmpUserName = userName.trim();
		String tmpPassWord = passWord.trim();
		if (!isValidUserName(tmpUserName)) {
			UIUtilities.showToast(getActivity(), R.string.illegal_username);
			return;
		}
		if (TextUtils.isEmpty(tmpPassWord))
			return;


		// verificationCode is passed even when the row is hidden, in which case it is whatever the
		// hidden field holds, normally empty.
		doCommonLogin(tmpUserName, tmpPassWord, verificationCode);
	}

	@Override
	protected void doCommonLogin(String userName, String passWord, String vCode) {
		hideKeyboard();
		showLoginDialog();
		super.doCommonLogin(userName, passWord, vCode);
	}

	/**
	 * Runs after each server-side failure: when the code row is visible, the old entry is cleared
	 * and a new image is loaded. Posting to the image view defers the load until the view's
	 * pending layout pass, which matters right after showOrHideVCodeView has just revealed it.
	 */
	private void updateVerificationCodeIfNeed() {
		if(mVerificationCodeView.isShown()) {
			mVerificationCode.setText(null);
			mVerificationImageView.post(new Runnable() {

				@Override
				public void run() {
					mVerificationImageView.load(mYNote.getVCodeCookie());
				}
			});
		}
	}

	@Override
	protected void onLoginFailed(BaseData res) {
		// The cast assumes the parent always reports failures as RemoteErrorData. Account and
		// password errors are matched on the tp code first. Only otherwise are the
		// verification-code error codes checked: the first such error reveals the row, a later one
		// reports a wrong code.
		RemoteErrorData error = (RemoteErrorData)res;
		
		boolean handled = false;
		Exception exception = error.getException();
		if(exception instanceof ServerException) {
			
			ServerException se = (ServerException)exception;
			int tpCode = se.getTpCode();
			if(tpCode == ServerException.TP_CODE_URS.CODE_PASSWORD_ERROR) {
				mPassword.requestFocus();
				mPassword.selectAll();
				UIUtilities.showToast(getActivity(), R.string.pssword_error);
				handled = true;
			} else if(tpCode == ServerException.TP_CODE_URS.CODE_USER_NOT_EXIST) {
				mAccount.requestFocus();
				UIUtilities.showToast(getActivity(), R.string.user_not_exist);
				handled = true;
			} else if(tpCode == ServerException.TP_CODE_URS.CODE_TOO_MANY_ERROR) {
				UIUtilities.showToast(getActivity(), R.string.password_too_many_error);
				handled = true;
			} else {
				int eCode = se.getEcode();
				switch(eCode) {
				case ServerException.E_CODE.LOGIN_VCODE_REQUIRED:
				case ServerException.E_CODE.LOGIN_VCODE_INVALID:
				case ServerException.E_CODE.LOGIN_VCODE_INCORRECT:
					if(mVerificationCodeView.isShown()) {
						UIUtilities.showToast(getActivity(), R.string.wrong_vcode);
					} else {
						showOrHideVCodeView(true);
						UIUtilities.showToast(getActivity(), R.string.vcode_required);
					}
					handled = true;
					break;
				}
			}

			// Called for every ServerException, handled or not, so a visible code row always gets
			// a fresh image before the next attempt.
			updateVerificationCodeIfNeed();
			
		}

		// Non-server exceptions and unmatched codes fall through to the parent's generic failure
		// handling.
		if(!handled)
			super.onLoginFailed(res);
	}

	
	/**
	 * Used only after the domain has been appended, so the check is effectively for spaces
	 * anywhere in the name.
	 */
	private boolean isValidUserName(String userName) {
		return !TextUtils.isEmpty(userName) && !userName.contains(" ");
	}
	
	private boolean isValidVCode(String vCode) {
		return !TextUtils.isEmpty(vCode) && !vCode.contains(" ");
	}

	private void hideKeyboard() {
		// Hides the soft keyboard through whichever of the three fields has focus; when none is
		// focused, nothing is hidden.
		if (mAccount.isFocused()) {
			hideKeyboard(mAccount.getWindowToken());
		} else if (mPassword.isFocused()) {
			hideKeyboard(mPassword.getWindowToken());
		} else if(mVerificationCode.isFocused()){
            hideKeyboard(mVerificationCode.getWindowToken());
        }
	}

	private void hideKeyboard(IBinder windowToken) {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
	}

}
