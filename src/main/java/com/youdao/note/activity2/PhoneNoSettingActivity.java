/*
 * Binds a phone number to the account in two steps: the user asks for a text-message code for an
 * 11-digit number, then sends that number with the code. The launching intent supplies the current
 * number and two notify flags, which decide the hints and are passed through to the bind request.
 * After the code request succeeds, a daemon Timer posts message 0 to a main-thread Handler every
 * 400 ms. The Handler recomputes the time left until endTime and updates the button label, and at
 * zero or less it enables the button again and cancels the timer. A successful bind returns the
 * masked number and both flags to the caller.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.note.data.MessageCodeData;
import com.youdao.note.task.network.BindPhoneNoTask;
import com.youdao.note.task.network.SendMessageCodeTask;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneNoSettingActivity extends LockableActivity {
    /**
     * Required number length, in characters; only digits 0-9 are accepted in it.
     */
    private static final int PHONE_NO_NUM = 11;
    
    private LinearLayout currentPhoneArea;
    private TextView currentPhoneNo;
    private EditText inputPhoneText;
    private EditText inputMessageCodeText;
    private Button getMessageCodeBtn;
    private Button finishBtn;
    private YNoteProgressDialog progressDialog;
    
    private String phoneNo;
    private Boolean isClientNotify;
    private Boolean isWebNotify;
    // 倒计时
    private long endTime = -1;
    /**
     * Tick interval in ms; being under one second, the shown seconds change at most 400 ms late.
     */
    private long peroid = 400;
    
    // 使用定时器获取短信验证码的倒计时
    private Timer timer = new Timer(true);
    private TimerTask task = new TimerTask() {
        @Override
        public void run()
        {
            handler.sendEmptyMessage(0);
        }
    };
    
    /**
     * Timer tasks run on a background thread, so they only post message 0 here and the views are
     * changed on the thread that owns this Handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            if (msg.what == 0) {
                long curTime = System.currentTimeMillis();
                updateMessageCodeButton(endTime - curTime );
            }
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_phone_num_setting);
        setTitle(R.string.set_remind_phone_no);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
        UIUtilities.setNeverOverScroll(sv);
        
        currentPhoneArea = (LinearLayout) findViewById(R.id.current_phone_area);
        currentPhoneNo = (TextView) findViewById(R.id.current_phone_no);
        inputPhoneText = (EditText) findViewById(R.id.input_phone_no_text);
        inputMessageCodeText = (EditText) findViewById(R.id.input_message_code_text);
        getMessageCodeBtn = (Button) findViewById(R.id.get_message_code);
        finishBtn = (Button) findViewById(R.id.finish);
        progressDialog = new YNoteProgressDialog(this);
        progressDialog.setCancelable(false);
        initVisibleUI();
    }

    @Override
    public void onDestroy()
    {
        // The timer is cancelled first so no new ticks are queued, and then queued ticks are
        // removed, so no tick touches this screen's views after it is destroyed.
        timer.cancel();
        handler.removeMessages(0);
        super.onDestroy();
    }
    
    private void initVisibleUI()
    {
        Intent intent = getIntent();
        phoneNo = intent.getStringExtra("extra_phone_no");
        // If these extras are missing, both flags default to false.
        isClientNotify = intent.getBooleanExtra("extra_is_client_notify", false);
        isWebNotify = intent.getBooleanExtra("extra_is_web_notify", false);
        
        if(TextUtils.isEmpty(phoneNo)){
            currentPhoneArea.setVisibility(View.GONE);
            inputPhoneText.setHint(getResources().getString(R.string.remind_phone_no));
        }else{
            currentPhoneNo.setText(phoneNo);
            currentPhoneArea.setVisibility(View.VISIBLE);
            inputPhoneText.setHint(getResources().getString(R.string.new_phone_no));
        }
        // Finish and the code field stay disabled until a code request returns 0 in
        // onGetMessageCodeSucceed.
        finishBtn.setEnabled(false);
        finishBtn.setBackgroundResource(R.drawable.grey_button);
        inputMessageCodeText.setEnabled(false);
    }
    
    public void onGetMessageCodeClicked(View view)
    {
        String phoneNo = inputPhoneText.getText().toString();
        // The length is checked first, and an empty string passes the digit check, so the length
        // test must stay in front.
        if(!isPhoneNoLenVaild(phoneNo) || !isPhoneNoChrVaild(phoneNo)){
            UIUtilities.showToast(this, R.string.phone_no_format_invaild);
        }else{
            progressDialog.setMessage(getResources().getString(R.string.getting_message_code));
            progressDialog.show();
            SendMessageCodeTask task = new SendMessageCodeTask(phoneNo){
                @Override
                protected void onFailed(Exception e) {
                    onGetMessageCodeFailed(e);
                }
                
                protected void onSucceed(MessageCodeData result) {
                    onGetMessageCodeSucceed(result);
                }
            };
            task.execute();
        }
        
    }
    
    private boolean isPhoneNoLenVaild(String phoneNo)
    {
        return phoneNo.length() == PHONE_NO_NUM;
    }
    
    private boolean isPhoneNoChrVaild(String phoneNo)
    {
        boolean valid = true;
        for(int i=0;i<phoneNo.length();i++){
            char chr = phoneNo.charAt(i);
            if(chr > '9' || chr < '0'){
                valid = false;
                break;
            }
        }
        return valid;
    }
    
    private void onGetMessageCodeFailed(Exception e)
    {
        if(e!=null)
            e.printStackTrace();
        progressDialog.dismiss();
        UIUtilities.showToast(this, R.string.get_message_code_failed);
        
    }
    
    private void onGetMessageCodeSucceed(MessageCodeData result)
    {
        progressDialog.dismiss();
        // Only -1, -2 and 0 are handled; any other result just closes the dialog and shows
        // nothing.
        if(result.getRes() == - 1){
            UIUtilities.showToast(this, R.string.send_too_frequent);
        }else if(result.getRes() == -2){
            UIUtilities.showToast(this, R.string.send_too_much);
        }else if(result.getRes() == 0){
            // The label is set at once so it does not show the old text until the first tick; the
            // button stays disabled until a tick finds the wait used up.
            updateMessageCodeButton(result.getWait());
            initMessageCodeAlarm(result.getWait());
            getMessageCodeBtn.setEnabled(false);
            inputMessageCodeText.setEnabled(true);
            finishBtn.setEnabled(true);
            finishBtn.setBackgroundResource(R.drawable.green_button_background_selector);
        }
    }
    
    private void initMessageCodeAlarm(long wait){
        // The wait is in milliseconds because it is added to currentTimeMillis; e.g. 60000 makes
        // endTime one minute from now.
        endTime = System.currentTimeMillis() + wait;
        // a cancelled timer cannot be scheduled again, so start a fresh one
        timer.cancel();
        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(0);
            }
        };
        // A delay of 0 makes the first tick run at once, and later ticks follow every period ms.
        timer.schedule(task, 0, peroid);
    }
    
    private void updateMessageCodeButton(long wait)
    {
        // Reaching zero ends the countdown: the button is usable again and this timer is stopped,
        // so a new request needs initMessageCodeAlarm to create a fresh timer.
        if(wait <= 0){
            getMessageCodeBtn.setEnabled(true);
            getMessageCodeBtn.setText(getResources().getString(R.string.get_message_code));
            timer.cancel();
            return;
        }else{
            String str = getResources().getString(R.string.re_get_message_code);
            // Integer division truncates, e.g. 59600 ms left shows 59 and 999 ms shows 0.
            getMessageCodeBtn.setText(String.format(str, wait/1000));
        }
    }
    
    public void onFinishClicked(View view)
    {
        progressDialog.setMessage(getResources().getString(R.string.is_binding));
        progressDialog.show();
        // The request uses whatever the fields hold when Finish is tapped, with no format check at
        // this point.
        String phoneNo = inputPhoneText.getText().toString();
        String messageCode = inputMessageCodeText.getText().toString();
        BindPhoneNoTask task = new BindPhoneNoTask(phoneNo, messageCode,isWebNotify,isClientNotify ){
            protected void onFailed(Exception e) {
                onBindFailed(e);
            }
            
            protected void onSucceed(Integer result) {
                onBindSucceed(result);
            }
        };
        
        task.execute();
    }
    
    private void onBindFailed(Exception e){
        if(e != null)
            e.printStackTrace();
        progressDialog.dismiss();
        UIUtilities.showToast(this, R.string.bind_err);
    }
    
    private String encodePhoneNo(String phoneNo){
        // Masks the middle four digits of an 11-character number, e.g. "13812345678" becomes "138"
        // + "****" + "5678"; other lengths are returned unchanged.
        if(!TextUtils.isEmpty(phoneNo) && phoneNo.length() == 11){
            phoneNo = phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
        }
        return phoneNo;
    }
    
    private void onBindSucceed(int result){
        progressDialog.dismiss();
        if(result == 0){
                String phoneNo = inputPhoneText.getText().toString();
                phoneNo = encodePhoneNo(phoneNo);
                Intent intent = new Intent();
                // The result uses the same extra keys that initVisibleUI reads, and the number in
                // it is masked, not the full one.
                intent.putExtra("extra_phone_no", phoneNo);
                intent.putExtra("extra_is_client_notify", isClientNotify);
                intent.putExtra("extra_is_web_notify", isWebNotify);
                setResult(RESULT_OK, intent);
                finish();
        }else{
            int strId;
            switch (result) {
                case -1:
                    strId = R.string.bind_err_expire_out;
                    break;
                case -2:
                    strId = R.string.bind_err_no_msg_code;
                    break;
                case -3:
                    strId = R.string.bind_err_wrong_phone_no;
                    break;
                case -4:
                    strId = R.string.bind_err_wrong_msg_code;
                    break;
                case -5:
                    strId = R.string.bind_err_today_fail_times_to_much;
                    break;
                case -6:
                    strId = R.string.bind_err_msg_code_already_used;
                    break;
                // Codes without their own message get the generic bind error.
                default:
                    strId = R.string.bind_err;
                    break;
            }
            UIUtilities.showToast(this, strId);
        }
    }
    
       
}
