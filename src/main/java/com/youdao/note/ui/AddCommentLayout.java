/*
 * Provides a comment bar that switches between a collapsed add view and an edit field with a send
 * button. Typing a single @ marks it with a PreAtSpan and asks the listener to pick a user;
 * setAtTarget then deletes the marked @ and inserts an @name token covered by an AtSpan. After
 * every edit, a token whose text changed loses its span, and a partly deleted token is erased
 * whole. Send hands the reply target, the text and the joined target ids to the listener, then
 * collapses the bar and clears the reply target.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.BaseGroupComment;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class AddCommentLayout extends LinearLayout implements View.OnClickListener{

    private View maddView;
    private WithBackEventEditText mContentView;
    private View mSendView ;
    private DataSource mDataSource;
    private static final String AT_KEY = "@";
    private AddCommentListener mListener;
    private BaseGroupComment mReplyComment;
    private static final String AT_ALL = "all";
    /**
     * Remembers the target user id and the exact text inserted, so later edits to the token can be
     * found by comparing the two.
     */
    private class AtSpan{
        private String mTargetUserId;
        private String mKeyWords;
        public AtSpan(String targetUserId, String keyWords){
            mTargetUserId = targetUserId;
            mKeyWords = keyWords;
        }

        public String keyWords(){
            return mKeyWords;
        }
        public String getAtTarget(){
            return mTargetUserId;
        }
    }

    /**
     * Empty marker on a typed @ that is waiting for a user to be chosen.
     */
    private class PreAtSpan{}

    public interface AddCommentListener{
        void onSend(BaseGroupComment reply, String content, String atList);
        void onAtKeyInput();
    }

    public AddCommentLayout(Context context) {
        this(context, null);
    }

    public AddCommentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddCommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.add_comment_layout, this);
        mDataSource = YNoteApplication.getInstance().getDataSource();
        setOrientation(VERTICAL);
        initView();
    }

    public void setAddCommentListener(AddCommentListener listener){
        mListener = listener;
    }

    /**
     * A null reply is ignored. The hint is the reply string followed by the commenter's shown name
     * and a colon, and the reply target is kept until the bar is hidden.
     */
    public void replyComment(BaseGroupComment reply) {
        if (reply != null) {
            String hint = getContext().getString(R.string.add_comment);
            if (reply != null) {
                hint = getContext().getString(R.string.reply) + reply.getCommenter().getShownName() + ":";
            }
            mContentView.setHint(hint);
            showInputViewsAndIME();
            mReplyComment = reply;
        }
    }

    public boolean isInputView() {
        return mContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opening always empties the field, so any earlier draft and its spans are dropped.
     */
    public void showInputViewsAndIME() {
        mContentView.setVisibility(View.VISIBLE);
        mSendView.setVisibility(View.VISIBLE);
        mContentView.setText("");
        maddView.setVisibility(View.GONE);
        mContentView.requestFocus();
        UIUtilities.showSoftKeyboard(getContext(), mContentView);
    }

    public void hideInputIME(){
        UIUtilities.hideInputMethod(getContext(), mContentView);
    }

    private void hideInputViews() {
        mContentView.setHint("");
        mContentView.setVisibility(View.GONE);
        mContentView.clearFocus();
        mSendView.setVisibility(View.GONE);

        maddView.setVisibility(View.VISIBLE);
        // Clearing the reply target here is why onClick calls the listener before hiding.
        mReplyComment = null;
    }

    /**
     * Waits 200 ms before collapsing; the Handler posts to the looper of the calling thread.
     */
    public void delayHideInputViews(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputViews();
            }
        }, 200);
    }

    /**
     * Returns true only when the back press was used to collapse the input.
     */
    public boolean onBackPressed(){
        if(isInputView()){
            hideInputViews();
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the input is visible. Every pending @ marker and its character are
     * deleted first, so the typed @ is replaced by the full token. The id userid_all becomes a
     * built user with id all and a localized name. If no stored user matches, nothing is inserted,
     * though the markers are already gone.
     */
    public void setAtTarget(String id){
        if (mContentView.getVisibility() == View.VISIBLE){
            Editable msg = mContentView.getEditableText();
            PreAtSpan[] preAtSpans = msg.getSpans(0, msg.length(), PreAtSpan.class);
            if (preAtSpans != null && preAtSpans.length > 0){
                for (PreAtSpan span : preAtSpans){
                    int start = msg.getSpanStart(span);
                    int end = msg.getSpanEnd(span);
                    msg.removeSpan(span);
                    msg.replace(start, end, "");
                }
            }
            GroupUserMeta userMeta = null;
            if (!id.equals("userid_all")){
                userMeta = mDataSource.getGroupUserMetaById(id);
            }else {
                userMeta = new GroupUserMeta();
                userMeta.setUserID(AT_ALL);
                userMeta.setName(getResources().getString(R.string.select_user_item_all));
            }
            if(userMeta != null){
                onAtSpanRequested(userMeta);
            }
        }
    }

    /**
     * Unlike the id version, this leaves any marked @ in the text.
     */
    public void setAtTarget(GroupUserMeta userMeta){
        if (isInputView()){
            onAtSpanRequested(userMeta);
        }
    }

    /**
     * Joins target ids with commas, so tokens for u1 and u2 give u1,u2. If any token targets all,
     * the result is just all, and with no tokens it is null.
     */
    private String getAtTarget(){
        Editable msg = mContentView.getEditableText();
        AtSpan[] atSpans = msg.getSpans(0, msg.length(), AtSpan.class);
        String atReturn = null;
        StringBuilder sb = new StringBuilder();
        if (atSpans != null && atSpans.length > 0){
            for (AtSpan span : atSpans){
                String targetId = span.getAtTarget();
                if (AT_ALL.equals(targetId)){
                    atReturn = AT_ALL;
                    break;
                }
                sb.append(targetId + ",");
            }
        }
        if (atReturn == null && sb.length() > 0){
            atReturn = sb.toString().substring(0, sb.length() - 1);
        }
        return atReturn;
    }

    private void onAtSpanRequested(GroupUserMeta userMeta){
        String id = userMeta.getUserID();
        //check repeat
        Editable msg = mContentView.getEditableText();
        if (msg == null)
            return;
        AtSpan[] atSpans = msg.getSpans(0, msg.length(), AtSpan.class);
        if (atSpans != null && atSpans.length > 0){
            for (AtSpan span : atSpans) {
                if (span.getAtTarget().equals(id)){
                    return;
                }
            }
        }
        int currentPos = mContentView.getSelectionEnd();
        String aliasName = "";
        if (!id.equals(AT_ALL)){
            aliasName = mDataSource.getGroupUserAliasName(id);
        }
        String text = AT_KEY + (TextUtils.isEmpty(aliasName) ? userMeta.getName() : aliasName) + " ";
        SpannableString atKeySpan = new SpannableString(text);
        // Exclusive on both ends, so text typed right beside the token is not taken into the span.
        atKeySpan.setSpan(new AtSpan(id, text), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //当前at文本不在最后
        if (currentPos >=0 && currentPos < msg.length()){
            msg.insert(currentPos, atKeySpan);
        }else {
            msg.append(atKeySpan);
        }
    }

    private void initView() {
        maddView = findViewById(R.id.add);
        maddView.setOnClickListener(this);
        mSendView = findViewById(R.id.send);
        mSendView.setOnClickListener(this);
        mContentView = (WithBackEventEditText) findViewById(R.id.content);
        mContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single inserted character counts, so pasting text that holds an @, or
                // inserting a whole token, neither sets a marker nor calls the listener again.
                if (count == 1 && s.subSequence(start, start + count).toString().equals(AT_KEY)){
                    mContentView.getEditableText().setSpan(new PreAtSpan(), start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (mListener != null){
                        mListener.onAtKeyInput();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the text holds something besides whitespace.
                mSendView.setEnabled(s.toString().trim().length() > 0);
                checkAtSpanWhenEdit(s);
            }
        });
        mContentView.setOnImeBackListener(new WithBackEventEditText.ImeBackListener() {
            @Override
            public void onImeBack(WithBackEventEditText ctrl, String text) {
                delayHideInputViews();
            }
        });

    }

    private void checkAtSpanWhenEdit(Editable editable) {
        AtSpan[] spans = editable.getSpans(0, editable.length(), AtSpan.class);
        for(int i = 0; i < spans.length; i++){
            int start = editable.getSpanStart(spans[i]);
            int end = editable.getSpanEnd(spans[i]);
            if(editable.length() > 0 && start > -1 && start < end && end <= editable.length() ){
                String checkedStr = editable.toString().substring(start, end);
                String keyWord = spans[i].keyWords();
                if(!keyWord.equals(checkedStr)){
                        if(keyWord.startsWith(checkedStr)){
                            editable.replace(start, end, "");
                        }
                    editable.removeSpan(spans[i]);
                }
            } else {
                editable.removeSpan(spans[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add:
                showInputViewsAndIME();
                break;
            case R.id.send:
                if(mListener != null){
                    // Runs before hideInputViews, which would clear mReplyComment.
                    mListener.onSend(mReplyComment, mContentView.getEditableText().toString(), getAtTarget());
                }
                hideInputIME();
                hideInputViews();
                break;
        }
    }
}
