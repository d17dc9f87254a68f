/*
 * Builds the settings home screen: it inflates a layout, binds each row's label and click handler
 * once in onActivityCreated, and refreshes login-dependent rows, the user info area and the survey
 * label on every onResume. Most rows open SettingActivity with a distinct action string, a web
 * page, or another activity, some only when the network is up. The sign-in button runs a
 * SignInTask behind a non-cancelable progress dialog. On success it stores the returned sign-in
 * data, grows the stored quota when a new sign-in counted, and redraws the user info area.
 * onResume relies on the view fields that initViews assigns, so the views must exist first.
 */
package com.youdao.note.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.BaseMainActivity;
import com.youdao.note.activity2.FeedbackActivity;
import com.youdao.note.activity2.NpsSurveyActivity;
import com.youdao.note.activity2.SettingActivity;
import com.youdao.note.activity2.SingleWebViewActivity;
import com.youdao.note.activity2.SurveyActivity;
import com.youdao.note.activity2.delegate.CheckUpdateDelegate;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.SignInData;
import com.youdao.note.data.UserMeta;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.task.network.SignInTask;
import com.youdao.note.ui.YDocSettingUserInfoLayout;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主Fragment
 */
public class SettingEntryFragment extends YNoteFragment implements View.OnClickListener, Consts.VIDEO_CONSTS {
    public static final String[] actions =
        { "com.youdao.note.action.CREATE_TEXT", "com.youdao.note.action.CREATE_HANDWRITE",
          "com.youdao.note.action.CREATE_GALLARY", "com.youdao.note.action.CREATE_SNAPSHOT",
          "com.youdao.note.action.CREATE_RECORD", "com.youdao.note.action.CREATE_TODO" };

    public static String SEND_TO_MARKET_HEADER = "market://details?id=";
    /**
     * Rows that onResume shows only while a user is logged in and hides with GONE otherwise.
     */
    private static final int[] changeableViewsId = new int[]{
            R.id.group_corp_setting,
            R.id.group_corp_setting_gap,
            R.id.logout };
    private static final String GROUP_CORP_HELP_CENTER_URL = "http://help.example/hc_mobile/android";
    private static final String GROUP_CORP_WEBVIEW_URL = "http://note.example/biz/?keyfrom=offline";

    /**
     * Survey row and its label, kept as fields because updateSurveyInfo rewrites the label on
     * resume, after a click and on an onUpdate call.
     */
    private View mServiceSurvey;

    private TextView mServiceSurveyText;
    /**
     * Created once in initViewsForButtonArea and reused for every sign-in attempt.
     */
    private YNoteProgressDialog mSignInProgressDialog;
    private YDocSettingUserInfoLayout mUserInfoLayout;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The settings page contributes no options-menu items.
        setHasOptionsMenu(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_entry, container, false);
        return v;
    }

    /**
     * Views are bound here, not in onCreateView, because findViewById on this fragment is used
     * after the view hierarchy is attached.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        showViewsRelyOnLogin();
        mUserInfoLayout.updateInfo();
        updateSurveyInfo();
    }

    /**
     * Sets a default label first, then replaces it with the "title" from the stored survey JSON.
     * If parsing throws, the default stays. It never changes the row's visibility.
     */
    private void updateSurveyInfo() {
        mServiceSurveyText.setText(R.string.survey);
        mServiceSurvey.setOnClickListener(this);
        try {
            String surveyTitle = new JSONObject(mYNote.getSurveyInfo()).optString("title");
            if (mYNote.getHasNewSurvey() && mYNote.getShowNpsSurvayRedPointOnSetting()) {
                // 在标题后用图片替换占位文本，显示new标记
                SpannableString str = new SpannableString(surveyTitle + " [new_icon]");
                // The placeholder " [new_icon]" is a space plus 10 characters. The span from title
                // length + 1 to title length + 11 covers exactly the bracketed part. For a
                // 4-character title, the string is 15 long and the span is 5..15. The span then
                // draws the drawable in place of that text, with bounds set to its natural size so
                // ImageSpan can measure it.
                Drawable d = getResources().getDrawable(R.drawable.new_info_bg);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d);
                str.setSpan(span, surveyTitle.length() + 1, surveyTitle.length() + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mServiceSurveyText.setText(str);
            } else {
                mServiceSurveyText.setText(surveyTitle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All rows in changeableViewsId share one visibility, which depends only on the current login
     * state.
     */
    private void showViewsRelyOnLogin(){
        int visibility = View.VISIBLE;
        if(!mYNote.isLogin())
            visibility = View.GONE;
        for(int id : changeableViewsId)
            findViewById(id).setVisibility(visibility);
    }

    /**
     * Order does not matter between the three groups, but all must run before onResume touches
     * mUserInfoLayout and mServiceSurveyText.
     */
    private void initViews(){
        initViewsForCommonSetting();
        initViewsForInfoAndFeedback();
        initViewsForButtonArea();
    }

    /**
     * Each row layout holds a child TextView with id text that receives the row's label. Every row
     * sends clicks to onClick, which switches on the row id.
     */
    private void initViewsForCommonSetting() {
        //隐私安全
        View commonSetting = findViewById(R.id.privacy_safety);
        TextView commonSettingText = (TextView) commonSetting.findViewById(R.id.text);
        commonSettingText.setText(R.string.privacy_safety_setting);
        commonSetting.setOnClickListener(this);

        //云记事本设置
        View noteSetting = findViewById(R.id.ydoc_setting);
        TextView noteSettingText = (TextView) noteSetting.findViewById(R.id.text);
        noteSettingText.setText(R.string.ydoc_setting);
        noteSetting.setOnClickListener(this);

        //协作空间设置
        View groupCorpSetting = findViewById(R.id.group_corp_setting);
        TextView groupCorpSettingText = (TextView)groupCorpSetting.findViewById(R.id.text);
        groupCorpSettingText.setText(R.string.group_corp_setting);
        groupCorpSetting.setOnClickListener(this);
    }

    private void initViewsForInfoAndFeedback() {
        //关于云笔记
        View aboutSetting = findViewById(R.id.about_app);
        TextView aboutSettingText = (TextView) aboutSetting.findViewById(R.id.text);
        aboutSettingText.setText(R.string.about_setting);
        aboutSetting.setOnClickListener(this);

        //协作教程
        View groupHelpCenterSetting = findViewById(R.id.group_corp_help_center);
        TextView groupHelpCenterSettingText = (TextView)groupHelpCenterSetting.findViewById(R.id.text);
        groupHelpCenterSettingText.setText(R.string.group_corp_help_center);
        groupHelpCenterSetting.setOnClickListener(this);
        // This row is bound and wired to onClick but always hidden here.
        groupHelpCenterSetting.setVisibility(android.view.View.GONE);

        View groupVideo = findViewById(R.id.group_corp);
        View dividerVideo = findViewById(R.id.group_video_divider);

        // The row and its divider are shown, labelled and wired, then set to GONE a few lines
        // later, so they end up hidden.
        groupVideo.setVisibility(View.VISIBLE);
        dividerVideo.setVisibility(View.VISIBLE);

        TextView videoText = (TextView) groupVideo.findViewById(R.id.text);
        videoText.setText(R.string.group_corp);

        groupVideo.setOnClickListener(this);

        groupVideo.setVisibility(View.GONE);
        dividerVideo.setVisibility(View.GONE);

        // 在线调查
        mServiceSurvey = findViewById(R.id.service_survey);
        mServiceSurveyText = (TextView) mServiceSurvey.findViewById(R.id.setting_item_text);
        // Starts hidden; updateSurveyInfo only changes its text and listener.
        mServiceSurvey.setVisibility(View.GONE);

        //消息中心
        View msgCenter = findViewById(R.id.msg_center);
        TextView msgCenterText = (TextView) msgCenter.findViewById(R.id.text);
        msgCenterText.setText(R.string.notification_center);
        msgCenter.setOnClickListener(this);

        //检测更新
        View checkUpdate = findViewById(R.id.check_update);
        TextView checkUpdateTitle = (TextView) checkUpdate.findViewById(R.id.check_update_title);
        checkUpdateTitle.setText(R.string.SettingAboutFragment_CheckUpdate);
        TextView appVersion = (TextView) checkUpdate.findViewById(R.id.app_version);
        appVersion.setText(mYNote.getPackageVersionName());
        checkUpdate.setOnClickListener(this);
        // The version name is always filled in, but the row appears only when app update is
        // enabled.
        checkUpdate.setVisibility(mYNote.isAppUpdateEnable() ? View.VISIBLE : View.GONE);

        //建议反馈
        View sugFeedback = findViewById(R.id.suggestion_feedback);
        TextView sugFeedbackText = (TextView) sugFeedback.findViewById(R.id.text);
        sugFeedbackText.setText(R.string.suggestion_setting);
        sugFeedback.setOnClickListener(this);

        // 满意度调查
        View satisfSurvey = findViewById(R.id.satisfaction_survey);
        TextView satisfSurveyText= (TextView) satisfSurvey.findViewById(R.id.text);
        satisfSurveyText.setText(R.string.survey_setting);
        satisfSurvey.setOnClickListener(this);
        // Bound and wired but hidden; its onClick branch works only if something else makes it
        // visible.
        satisfSurvey.setVisibility(View.GONE);
    }
    
    /**
     * Non-cancelable, so the dialog stays up until onSignSucceed or onSignFailed dismisses it.
     */
    private void initViewsForButtonArea(){
        mSignInProgressDialog = new YNoteProgressDialog(getActivity());
        mSignInProgressDialog.setMessage(getResources().getString(R.string.is_sign_in_working));
        mSignInProgressDialog.setCancelable(false);

        //签到（未登录时为登录）
        mUserInfoLayout = (YDocSettingUserInfoLayout) findViewById(R.id.userinfoArea);
        // Both the sign-in and login buttons go to onSignInClicked, which chooses between signing
        // in and logging in from the login state. Photo and VIP clicks do nothing.
        mUserInfoLayout.registerOnClickListener(new YDocSettingUserInfoLayout.OnClickViewListener() {
            public void onClickUserPhotoView() {
            }

            public void onClickSignInButton() {
                onSignInClicked();
            }

            public void onClickLoginButton() {
                onSignInClicked();
            }

            public void onClickVipButton() {
            }
        });

        //退出登录
        Button logOutButton = (Button) findViewById(R.id.logout);
        logOutButton.setOnClickListener(this);
    }

    
    
    /**
     * Dispatches on the clicked row id. Rows bound in the init methods go through here, and
     * unknown ids fall to default and do nothing.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.check_update:
                getDelegate(CheckUpdateDelegate.class).checkUpdate();
                break;
            case R.id.group_corp_help_center:
                if (mYNote.checkNetworkAvailable()) {
                    Intent intent = new Intent(getActivity(), SingleWebViewActivity.class);
                    intent.putExtra("key_title", this.getString(R.string.group_corp_help_center));
                    intent.putExtra("key_url", GROUP_CORP_HELP_CENTER_URL);
                    startActivity(intent);
                }
                // The click is counted and logged whether or not the page opened.
                mLogRecorder.addTime("ClickGroupHelpTimes");
                LogReporter.getInstance().addLog(LogType.ACTION, "ClickGroupHelp");
                break;
            case R.id.msg_center:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.setAction("com.youdao.note.setting.message_center");
                startActivity(intent);
                break;
            case R.id.logout:
                mYNote.logOut(getActivity());
                break;

            case R.id.service_survey:
                if (YNoteApplication.getInstance().isNetworkAvailable()) {       
                    startActivity(new Intent(getYNoteActivity(),SurveyActivity.class));
                }else{
                    UIUtilities.showToast(getActivity(), R.string.network_error);
                }
                // 点击之后不再显示new
                mYNote.setHasNewSurvey(false);
                updateSurveyInfo();
                break;

            case R.id.group_corp:
                if (YNoteApplication.getInstance().isNetworkAvailable()) {
                    Intent intentWebView = new Intent(getActivity(), SingleWebViewActivity.class);
                    intentWebView.putExtra("key_title", this.getString(R.string.group_corp));
                    intentWebView.putExtra("key_url", GROUP_CORP_WEBVIEW_URL);
                    startActivity(intentWebView);
                } else {
                    UIUtilities.showToast(getActivity(), R.string.network_error);
                }
                break;

            case R.id.satisfaction_survey:
                if (mYNote.isNetworkAvailable()) {
                    startActivity(new Intent(getYNoteActivity(), NpsSurveyActivity.class));
                } else {
                    UIUtilities.showToast(getActivity(), R.string.network_error);
                }
                break;

            case R.id.suggestion_feedback:
                startActivity(new Intent(getYNoteActivity(), FeedbackActivity.class));
                break;

            case R.id.privacy_safety:
                //隐私安全
                mLogRecorder.addClickPrivacyOptionsTimes();
                mLogReporter.addLog(LogType.ACTION, "ClickPrivacyOptions");
                Intent privacyProtectionIntent = new Intent(getActivity(), SettingActivity.class);
                privacyProtectionIntent.setAction("com.youdao.note.setting.privacy_protect");
                startActivity(privacyProtectionIntent);
                break;

            case R.id.ydoc_setting:
                //笔记设置
                mLogRecorder.addClickNoteOptionsTimes();
                mLogReporter.addLog(LogType.ACTION, "ClickNoteOptions");
                Intent noteIntent = new Intent(getActivity(), SettingActivity.class);
                noteIntent.setAction("com.youdao.note.setting.note_setting");
                startActivity(noteIntent);
                break;

            case R.id.group_corp_setting:
                //协作空间设置
                Intent groupCorpIntent = new Intent(getActivity(), SettingActivity.class);
                groupCorpIntent.setAction("com.youdao.note.setting.group_corp_setting");
                startActivity(groupCorpIntent);
                break;

           case R.id.about_app:
                //关于云笔记
                mLogRecorder.addClickAboutYNoteTimes();
                mLogReporter.addLog(LogType.ACTION, "ClickAboutYNote");
                Intent aboutIntent = new Intent(getActivity(), SettingActivity.class);
                aboutIntent.setAction("com.youdao.note.setting.about");
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
        
    }
    /**
     * When logged in, shows the progress dialog and runs the task; its callbacks route to
     * onSignSucceed or onSignFailed. Otherwise, it asks the host to log in, which requires the
     * host activity to be a BaseMainActivity, or the cast throws.
     */
    private void onSignInClicked() {
        if(mYNote.isLogin()){
            SignInTask signInTask = new SignInTask() {
                @Override
                protected void onFailed(Exception e) {
                    super.onFailed(e);
                    onSignFailed();
                }

                @Override
                protected void onSucceed(JSONObject result) {
                    super.onSucceed(result);
                    onSignSucceed(result);
                }
            };
            mSignInProgressDialog.show();
            signInTask.execute();
        }else{
            ((BaseMainActivity)getActivity()).sendLogin(null);
        }

    }

    /**
     * The dialog is dismissed and the sign-in is logged before parsing, so both happen even if the
     * reply is malformed. All four fields are read before anything is shown or stored. A missing
     * key throws JSONException, leaving only the network-error toast and no database change.
     */
    private void onSignSucceed(JSONObject result){
        mSignInProgressDialog.dismiss();
        mLogRecorder.addTime("SignTimes");
        mLogReporter.addLog(LogType.ACTION, "Sign");
        try {
            int succ = result.getInt("success");
            int spaceInByte = result.getInt("space");
            long time = result.getLong("time");
            long total = result.getLong("total");
            // A success of 1 means this sign-in earned space; any other value is treated as
            // already signed in today.
            if(succ == 1){
                String str = getResources().getString(R.string.sign_in_format_str);
                // The megabyte value is cast to int, so any fractional part is dropped from the
                // toast.
                str = String.format(str, (int)UnitUtils.getSizeInMegaByte(spaceInByte));
                UIUtilities.showToast(getActivity(), str);
            } else{
                UIUtilities.showToast(getActivity(), R.string.today_sign_in_already);
            }

            // 更新数据库
            SignInData signInData = new SignInData();
            signInData.setSpace(spaceInByte);
            signInData.setTime(time);
            signInData.setTotal(total);
            mDataSource.insertOrUpdateSignInData(signInData);
            
            // Quota is raised only when space was actually granted. Adding it to the stored quota
            // locally lets the user info area show the new total without a server round trip.
            if(succ == 1){
                UserMeta meta = mDataSource.getUserMeta();
                meta.setQuotaSpace(meta.getQuotaSpace() + spaceInByte);
                mDataSource.insertOrUpdateUserMeta(YNoteApplication.getInstance().getUserId_2(), meta);
            }
            mUserInfoLayout.updateInfo();
            
        } catch (JSONException e) {
            UIUtilities.showToast(getActivity(), R.string.network_error);
        }
    }

    private void onSignFailed(){
        mSignInProgressDialog.dismiss();
        UIUtilities.showToast(getActivity(), R.string.network_error);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        switch (dataType) {
            case 46 :
                updateSurveyInfo();
                break;
            default:
                break;
        }
    }
}
