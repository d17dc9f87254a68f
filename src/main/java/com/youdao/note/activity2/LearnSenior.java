/*
 * Hosts a membership web page whose script can start a monthly or yearly purchase through a
 * "client" JavaScript object. A purchase goes from the JS call to a login check, then to
 * QueryPaymentTask for refund status, then to a WeChat-or-Alipay choice (a dialog when WeChat is
 * supported), and then to the matching network task. An Alipay result comes back from PayActivity
 * in onActivityResult. A WeChat result is read in onResume from the shared WXPayResult singleton,
 * and code 0 finishes the activity with RESULT_OK. mIsEnableResponse acts as one busy flag: it is
 * cleared when a purchase starts, blocks new JS calls, back and menu while cleared, and is set
 * again on error, refund, dialog dismissal or pause.
 */
package com.youdao.note.activity2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.PaymentStatus;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.task.network.GetWXPrepayIdTask;
import com.youdao.note.task.network.PayWithAlipayTask;
import com.youdao.note.task.network.QueryPaymentTask;
import com.youdao.note.ui.dialog.YNoteDialog;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnSenior extends LockableActivity {

    private static final String BASE_URL = "https://notes.example/mobile/VIP/index.html";
    /**
     * Appended only for senior accounts, so the page can show membership state.
     */
    private static final String VIP_POST_FIX = "?isvip=1";
    private WebView mWebView;
    /**
     * Busy flag shared by the JS callbacks, back and menu handling, the payment tasks and the
     * method dialog.
     */
    private boolean mIsEnableResponse = true;
    /**
     * Shared with whatever records the WeChat payment outcome; onResume reads its result code.
     */
    private WXUtils.WXPayResult mWXPayResult = WXUtils.WXPayResult.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_senior);
        mWebView = (WebView) findViewById(R.id.web_view);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mWebView.loadUrl(BASE_URL + (mYNote.isSeniorAccount() ? VIP_POST_FIX : ""));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the JSInterface methods as "client"; only methods marked
        // @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new JSInterface(), "client");
        if (mYNote.isLogin()) {
            AccountUtils.getAndUpdateSeniorStat(mDataSource, true);
        }
        // Resetting here keeps a result left over from an earlier payment from finishing this
        // screen on its first resume.
        mWXPayResult.reset();
    }

    @Override
    public void onResume() {
        // 0: WeChat payment succeeded
        if (mWXPayResult.getResultCode() == 0) {
            // Resetting before finishing makes one success act only once.
            mWXPayResult.reset();
            setResult(RESULT_OK);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving for login, WeChat or PayActivity pauses this activity, so the flag is always
        // restored when the user returns.
        mIsEnableResponse = true;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a purchase is in progress, every menu item, home/up included, is swallowed.
        return !mIsEnableResponse ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mIsEnableResponse) {
            super.onBackPressed();
        }
    }

    private class JSInterface {

        @JavascriptInterface
        public void payMonths() {
            // The flag is cleared before the login check, so a second tap on the page does nothing
            // until pause, error, refund or dialog dismissal sets it again.
            if (mIsEnableResponse) {
                mIsEnableResponse = false;
                if (!mYNote.isLogin()) {
                    sendMainLogin();
                } else {
                    pay("m", null);
                }
            }
        }

        @JavascriptInterface
        public void payYear() {
            if (mIsEnableResponse) {
                mIsEnableResponse = false;
                if (!mYNote.isLogin()) {
                    sendMainLogin();
                } else {
                    pay("y", null);
                }
            }
        }

    }

    private void sendMainLogin() {
        mYNote.sendMainActivity(this, "com.youdao.note.action.login");
    }

    /**
     * Counts "m" or "y" in the log recorder; any other type is not counted but still goes ahead. A
     * refunding account gets a toast and the flag back, and any other status moves on to method
     * selection.
     */
    public void pay(final String type, View v) {
        if ("m".equals(type)) {
            YNoteApplication.getInstance().getLogRecorder().addMonthPackTimes();
        } else if ("y".equals(type)) {
            YNoteApplication.getInstance().getLogRecorder().addYearPackTimes();
        }
        QueryPaymentTask qt = new QueryPaymentTask() {

            @Override
            protected void onFailed(Exception exception) {
                super.onFailed(exception);
                payError();
            }

            @Override
            protected void onSucceed(PaymentStatus result) {
                super.onSucceed(result);
                if (result.isRefunding()) {
                    mIsEnableResponse = true;
                    UIUtilities.showToast(LearnSenior.this, R.string.refunding);
                } else {
                    choosePayMethod(type);
                }
            }
        };
        qt.execute();
    }

    private void choosePayMethod(final String type) {
        // Devices without WeChat support skip the dialog and go straight to Alipay with quantity
        // 1.
        if (WXUtils.isWXSupported()) {
            showChoosePayMethodDialog(type);
        } else {
            payWithAlipay(type, 1);
        }
    }

    private void showChoosePayMethodDialog(final String type) {
        ChoosePayMethodDialog dialog = new ChoosePayMethodDialog(type);
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void payWithWechat(final String type, int quantity) {
        GetWXPrepayIdTask task = new GetWXPrepayIdTask(type, quantity) {
            @Override
            protected void onPreExecute() {
                // The loading dialog covers the whole prepay request and is removed in
                // onPostExecute whether the request succeeded or failed.
                YDocDialogUtils.showLoadingDialog(LearnSenior.this);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                YDocDialogUtils.dismissLoadingDialog(LearnSenior.this);
                super.onPostExecute(s);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                payError();
            }

            @Override
            protected void onSucceed(String json) {
                // Needs code 0 plus the fields partnerid, prepayid, package, noncestr, timestamp
                // and sign; any other code or a missing field (getString throws JSONException)
                // ends in payError. On success the flag stays cleared until the WeChat client
                // pauses this screen.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        WXUtils.WXPrePayData wxPrePayData = new WXUtils.WXPrePayData();
                        wxPrePayData.setPartnerId(jsonObject.getString("partnerid"));
                        wxPrePayData.setPrepayId(jsonObject.getString("prepayid"));
                        wxPrePayData.setPackageValue(jsonObject.getString("package"));
                        wxPrePayData.setNonceStr(jsonObject.getString("noncestr"));
                        wxPrePayData.setTimaStamp(jsonObject.getString("timestamp"));
                        wxPrePayData.setSign(jsonObject.getString("sign"));
                        WXUtils.payWithWXClient(wxPrePayData);
                    } else {
                        payError();
                    }
                } catch (JSONException e) {
                    payError();
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    private void payWithAlipay(final String type, int quantity) {
        PayWithAlipayTask task = new PayWithAlipayTask(type, quantity) {
            protected void onFailed(Exception exception) {
                super.onFailed(exception);
                payError();
            }

            protected void onSucceed(String result) {
                // A non-empty result is passed to PayActivity under the key "web_conetnt", spelled
                // exactly as written, and an empty one is treated as a failure.
                if (!TextUtils.isEmpty(result)) {
                    Intent pay = new Intent(LearnSenior.this, PayActivity.class);
                    pay.putExtra("web_conetnt", result);
                    startActivityForResult(pay, ActivityConsts.REQUEST_CODE.PAY);
                } else {
                    payError();
                }
            };
        };
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityConsts.REQUEST_CODE.PAY) {
            // Any result except a cancel is forwarded to the caller and closes this screen; after
            // a cancel the page stays open for another try.
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The single failure path: it re-enables responses and shows a network error toast.
     */
    private void payError() {
        mIsEnableResponse = true;
        UIUtilities.showToast(LearnSenior.this, R.string.network_error);
    }

    /**
     * Static, with a no-argument constructor, so the system can rebuild it. The type travels in
     * the arguments Bundle so it survives that rebuild.
     */
    public static class ChoosePayMethodDialog extends YNoteDialogFragment {

        private String mVipType;

        public ChoosePayMethodDialog() {
        }

        public ChoosePayMethodDialog(String type) {
            Bundle args = new Bundle();
            args.putString("vip_type", type);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mVipType = getArguments().getString("vip_type");
            // The dialog only works when its host activity is LearnSenior.
            final LearnSenior senior = (LearnSenior) getActivity();
            View view = LayoutInflater.from(getYNoteActivity()).inflate(R.layout.dialog_pay_method, null);
            view.findViewById(R.id.pay_alipay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    senior.payWithAlipay(mVipType, 1);
                    dismiss();
                }
            });

            view.findViewById(R.id.pay_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    senior.payWithWechat(mVipType, 1);
                    dismiss();
                }
            });

            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Bottom-aligned and full width, with the height wrapped to the layout.
            YNoteDialog dialog = new YNoteDialog(getYNoteActivity(), R.style.custom_single_choice_dialog);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setContentView(view, new WindowManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((LearnSenior) getActivity()).mIsEnableResponse = true;
            super.onDismiss(dialog);
        }
    }
}
