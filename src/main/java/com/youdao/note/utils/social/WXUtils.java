/*
 * Connects the app to WeChat for login, payment and sharing through the Tencent mm SDK. The app id
 * and secret are read from a native key store when the class initialises, and each SDK call builds
 * a new IWXAPI with that id. Login has two steps: applyCode asks the WeChat client for an
 * authorization code, then loginWithCode exchanges the code for tokens over HTTP and reports
 * through a WXSsoLoginListener. WXGetCodeResult and WXPayResult are process-wide holders for a
 * returned login code and a payment outcome. Payment hands WXPrePayData to the client as a PayReq.
 * The two share receptors build a WXMediaMessage and send it either to a chat or to the timeline.
 */
package com.youdao.note.utils.social;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youdao.note.YNoteApplication;
import com.youdao.note.task.network.GetWXTokenTask;
import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUtils {
    /**
     * Sent as the state of every authorization request built in applyCode.
     */
    public static final String STATE = "com.youdao.note";

    /**
     * The three placeholders are filled in order with app id, app secret and authorization code by
     * loginWithCode.
     */
    public static final String GET_TOKEN_REQUEST_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s" +
            "&secret=%s" +
            "&code=%s" +
            "&grant_type=authorization_code";

    /** "微信"APP key*/
    public static final String APP_KEY = key(0);
    public static final String APP_SECRET = key(7);

    /** A key from the native library; null when the library did not load. */
    private static String key(int index) {
        // Because the keys are static fields, a failed native link becomes null here instead of
        // stopping the class from initialising. Callers then pass a null id on to the SDK.
        try {
            return YNoteApplication.getInstance().getLogRecorder().getKey(index);
        } catch (UnsatisfiedLinkError e) {
            return null;
        }
    }

    // get code的返回结果
    public static final String LOGIN_CODE = "login_code";

    /**
     * Lazily created single holder for the most recent login code.
     */
    public static class WXGetCodeResult {
        private static WXGetCodeResult mInstance;
        private String mLoginCode;

        public static WXGetCodeResult getInstance() {
            if (mInstance == null) {
                synchronized (WXGetCodeResult.class) {
                    if (mInstance == null) {
                        mInstance = new WXGetCodeResult();
                    }
                }
            }
            return mInstance;
        }

        private WXGetCodeResult() {

        }

        /**
         * Both a null code and an empty code count as no code received.
         */
        public boolean isGetCodeSuccess() {
            return mLoginCode != null && !mLoginCode.isEmpty();
        }

        public void setLoginCode(String code) {
            mLoginCode = code;
        }

        public String getLoginCode() {
            return mLoginCode;
        }
    }

    /**
     * 微信支付所需的预支付数据
     */
    public static class WXPrePayData {
        public static final String KEY_PREPAR_ID = "prepayid";
        public static final String KEY_PARTNER_ID = "partnerid";
        public static final String KEY_PACKAGE_VALUE = "package";
        public static final String KEY_NONCE_STR = "noncestr";
        public static final String KEY_TIME_STAMP = "timestamp";
        public static final String KEY_SIGN = "sign";

        /**
         * These fields are copied one to one onto the PayReq in payWithWXClient.
         */
        private String mPartnerId;
        private String mPrepayId;
        private String mPackageValue;
        private String mNonceStr;
        private String mTimeStamp;
        private String mSign;

        public String getPartnerId() {
            return mPartnerId;
        }

        public void setPartnerId(String partnerId) {
            this.mPartnerId = partnerId;
        }

        public String getPrepayId() {
            return mPrepayId;
        }

        public void setPrepayId(String prepayId) {
            this.mPrepayId = prepayId;
        }

        public String getPackageValue() {
            return mPackageValue;
        }

        public void setPackageValue(String packageValue) {
            this.mPackageValue = packageValue;
        }

        public String getNonceStr() {
            return mNonceStr;
        }

        public void setNonceStr(String nonceStr) {
            this.mNonceStr = nonceStr;
        }

        public String getTimaStamp() {
            return mTimeStamp;
        }

        public void setTimaStamp(String timaStamp) {
            this.mTimeStamp = timaStamp;
        }

        public String getSign() {
            return mSign;
        }

        public void setSign(String sign) {
            this.mSign = sign;
        }
    }

    /**
     * Single shared holder for the outcome of the latest WeChat payment.
     */
    public static class WXPayResult {
        /**
         * 用户取消支付
         */
        public static final int PAY_CANCEL = 2;

        /**
         * 支付成功
         */
        public static final int PAY_SUCCESS = 0;

        /**
         * 支付失败
         */
        public static final int PAY_FAILED = 1;

        /**
         * Starts as PAY_CANCEL, and reset restores that value, so a payment for which no result is
         * ever set reads as cancelled.
         */
        private int mResultCode = WXPayResult.PAY_CANCEL;

        private static WXPayResult mInstance;

        public static WXPayResult getInstance() {
            if (mInstance == null) {
                synchronized (WXPayResult.class) {
                    if (mInstance == null) {
                        mInstance = new WXPayResult();
                    }
                }
            }

            return mInstance;
        }

        public int getResultCode() {
            return mResultCode;
        }

        public void setResultCode(int code) {
            mResultCode = code;
        }

        public void reset() {
            mResultCode = WXPayResult.PAY_CANCEL;
        }
    }



    public interface WXSsoLoginListener {
        void onWXSsoLoginCompleted(WXLoginResult result);

        void onWXSsoLoginFailed();
    }

    public static class WXLoginResult {
        private String mAccessToken;
        private String mRefreshToken;
        private String mExpiresIn;
        private String mOpenId;

        public void setAccessToken(String accessToken) {
            this.mAccessToken = accessToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.mRefreshToken = refreshToken;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }

        public void setExpiresIn(String expiresIn) {
            this.mExpiresIn = expiresIn;
        }

        public String getExpiresIn() {
            return mExpiresIn;
        }

        public void setOpenId(String openId) {
            this.mOpenId = openId;
        }

        public String getOpenId() {
            return mOpenId;
        }

        /**
         * Requires all four values to be non-null and non-empty. A response with an empty openid,
         * for example, makes loginWithCode report failure.
         */
        public boolean isAvaliable() {
            return mAccessToken != null && !mAccessToken.isEmpty() &&
                    mRefreshToken != null && !mRefreshToken.isEmpty() &&
                    mExpiresIn != null && !mExpiresIn.isEmpty() &&
                    mOpenId != null && !mOpenId.isEmpty();
        }
    }

    public static boolean isWXSupported() {
        // Builds two separate IWXAPI objects. The client must be installed and must also support
        // the API level this SDK checks for.
        return getIWXAPI().isWXAppInstalled() && getIWXAPI().isWXAppSupportAPI();
    }

    public static IWXAPI getIWXAPI() {
        // The third argument is false, so no signature check is requested on this API object.
        return WXAPIFactory.createWXAPI(YNoteApplication.getInstance().getApplicationContext(), APP_KEY, false);
    }

    /**
     * 调起微信客户端完成支付
     */
    public static void payWithWXClient(WXPrePayData prePayData) {
        PayReq request = new PayReq();
        // The app id sent with the payment is the same key the API object was created with.
        request.appId = APP_KEY;
        request.partnerId = prePayData.getPartnerId();
        request.prepayId = prePayData.getPrepayId();
        request.packageValue = prePayData.getPackageValue();
        request.nonceStr = prePayData.getNonceStr();
        request.timeStamp = prePayData.getTimaStamp();
        request.sign = prePayData.getSign();
        getIWXAPI().sendReq(request);
    }

    public static void applyCode() {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope, the scope used by the token exchange in loginWithCode.
        req.scope = "snsapi_userinfo";
        req.state = STATE;
        getIWXAPI().sendReq(req);
    }

    public static void loginWithCode(String code, final WXSsoLoginListener listener) {
        // For code abc the URL ends in &code=abc&grant_type=authorization_code, after the app id
        // and secret.
        GetWXTokenTask getWXTokenTask = new GetWXTokenTask(String.format(GET_TOKEN_REQUEST_URL,
                APP_KEY, APP_SECRET, code)) {
            @Override
            protected void onSucceed(String result) {
                try {
                    L.d(this, "weixin login: sucecess!");
                    JSONObject object = new JSONObject(result);
                    WXLoginResult loginResult = new WXLoginResult();
                    // Any missing key throws JSONException, which is caught below and reported as
                    // a failed login.
                    loginResult.setAccessToken(object.getString("access_token"));
                    loginResult.setRefreshToken(object.getString("refresh_token"));
                    loginResult.setExpiresIn(object.getString("expires_in"));
                    loginResult.setOpenId(object.getString("openid"));
                    L.d(this, "weixin login: token received");

                    // Keys that are present but empty get past the parsing and are rejected only
                    // here.
                    if (loginResult.isAvaliable()) {
                        listener.onWXSsoLoginCompleted(loginResult);
                    } else {
                        listener.onWXSsoLoginFailed();
                    }
                } catch (JSONException e) {
                    listener.onWXSsoLoginFailed();
                }
            }

            @Override
            protected void onFailed(Exception e) {
                listener.onWXSsoLoginFailed();
            }
        };

        getWXTokenTask.execute();
    }

    /**
     * Web-page share builder. Title and description default to empty strings, url and thumbnail
     * bytes to null.
     */
    public static class WXShareReceptor {
        private static final String EMPTY_STRING = "";

        private String mUrl;
        private String mTitle = EMPTY_STRING;
        private String mDescription = EMPTY_STRING;
        private byte[] mThumbData = null;

        public WXShareReceptor setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public WXShareReceptor setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public WXShareReceptor setDescription(String des) {
            this.mDescription = des;
            return this;
        }

        public WXShareReceptor setThumbData(byte[] data) {
            this.mThumbData = data;
            return this;
        }

        public boolean share(boolean isTimeLine) {
            WXWebpageObject webpage = new WXWebpageObject();
            // 设置url
            webpage.webpageUrl = mUrl;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // 设置标题
            msg.title = mTitle;
            // 设置描述
            msg.description = mDescription;
            // 设置缩略图
            msg.thumbData = mThumbData;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // transaction字段用于唯一标识一个请求
            req.message = msg;
            // 发送到朋友圈或会话
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // 调用api接口发送数据到微信
            IWXAPI api = getIWXAPI();
            boolean result = api.sendReq(req);

            // The share counter is increased only when sendReq returns true.
            if(result){
                YNoteApplication.getInstance().getLogRecorder().addTime("WeChatShareSuccessTimes");
            }
            return  result;
        }
    }
    /**
     * Shares a local image file by path, with a separately supplied thumbnail.
     */
    public static class WXImageShareRecepter {
        private String mImageUrl;
        private Bitmap mThumb;

        public WXImageShareRecepter setImageUrl(String url) {
            this.mImageUrl = url;
            return this;
        }

        public WXImageShareRecepter setThumb(Bitmap thumb) {
            mThumb = thumb;
            return this;
        }

        public boolean share(boolean isTimeLine) {
            WXImageObject imageObject = new WXImageObject();
            WXMediaMessage msg = new WXMediaMessage();
            imageObject.imagePath = mImageUrl;
            msg.mediaObject = imageObject;

            // The thumbnail Bitmap is turned into bytes through ImageUtils, because the message
            // only takes byte data.
            msg.thumbData = ImageUtils.getSnapshotBytes(mThumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isTimeLine ?SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            IWXAPI api = getIWXAPI();
            // Unlike the web-page share, a successful send here does not increase the share
            // counter.
            boolean ret = api.sendReq(req);
            return ret;
        }
    }
}
