/*
 * Shows a payment page, passed as HTML in the launching intent, inside a JavaScript-enabled
 * WebView and watches its link navigations for the success page. When a followed URL starts with
 * the success address, the load is stopped, a progress dialog opens, the pay actions are logged
 * and the user's metadata is fetched again. A successful fetch stores that metadata, sets
 * RESULT_OK and closes the screen. A failed fetch closes without a result, and a missing or empty
 * HTML extra closes the screen at once.
 */
package com.youdao.note.activity2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.data.UserMeta;
import com.youdao.note.log.LogType;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class PayActivity extends LockableActivity {
    /**
     * Any navigation whose URL begins with this prefix counts as a completed payment, so query
     * strings after it do not matter.
     */
    private static final String SUCCESS_URL = "http://notes.example/charge/success.html";
    private static final String PAY_OK_URL_PREF = "https://notes.example/yws/public/notify/epay";
    private static final String SANDBOX_PAY_OK_URL_PREF = "https://sandbox.notes.example/yws/public/notify/epay";
    private WebView mWebView;
    private ProgressDialog mDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mWebView);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Li("load url:" + url);
                // Returning true stops the WebView from loading the success page itself and hands
                // control to onPayOK instead.
                if(testPayFinished(url)){
                    onPayOK();      
                    return true;
                }else{
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url){
                Li("Finish url : " + url);
                super.onPageFinished(view, url);
            }
        });
        
        // The page arrives as a markup string, not as an address, and an empty string is treated
        // like no page at all.
        if(getIntent()!=null){
            String html = getIntent().getStringExtra("web_conetnt");
            if(!TextUtils.isEmpty(html)){
                mWebView.loadData(html, "text/html", "utf-8");
            }else{
                finish();
            }
        }else{
            finish();
        }
    }
    
    private void showProgress(){
        mDialog = new YNoteProgressDialog(this);
        mDialog = YNoteProgressDialog.show(this, null, getString(R.string.loading_page));
    }
    
    private void hideProgress(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }
    
    /**
     * A null or empty URL is rejected first, so startsWith is never called on null.
     */
    private boolean testPayFinished(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        return url.startsWith(SUCCESS_URL);
    }
    
    private void onPayOK(){
        showProgress();
        mLogRecorder.addExpansionPayTimes();
        mLogReporter.addLog(LogType.ACTION, "ExpansionPay");
        mLogRecorder.addTime("AliPayTimes");
        mLogReporter.addLog(LogType.ACTION, "AliPay");
        // The dialog opened above is dismissed in both callbacks, and the screen closes whichever
        // way the fetch ends.
        GetUserMetaTask task = new GetUserMetaTask(){
            protected void onFailed(Exception e) {
                super.onFailed(e);
                hideProgress();
                finish();
            }
            
            protected void onSucceed(UserMeta result) {
                super.onSucceed(result);
                hideProgress();
                // The new metadata is saved under the current user id before the toast and
                // RESULT_OK, so the caller sees the result only after the account data has been
                // stored.
                mDataSource.insertOrUpdateUserMeta(mYNote.getUserId_2(), result);
                UIUtilities.showToast(PayActivity.this, R.string.pay_ok);
                setResult(RESULT_OK);
                finish();
            }
        };
        task.execute();
    }
}
