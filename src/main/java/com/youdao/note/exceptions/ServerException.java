/*
 * Represents a failed server response, holding the response code and the raw error body. The
 * two-argument constructor parses that body as JSON and pulls out up to three separate integer
 * codes (error, tpcode and ecode), each with a flag that tells whether it was found. Callers
 * compare these codes with the constant groups declared here, as isForbidException does. The
 * static extract helpers recover a ServerException from a plain Exception or from a
 * RemoteErrorData result, giving null in every other case.
 */
package com.youdao.note.exceptions;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A checked exception, so any method that throws it must declare it.
 */
public class ServerException extends Exception {
    public static final String ADVICE_NAME = "adviceName";
    public static final String DUPLICATE_NAME_ENTRY_ID = "duplicateFileId";

    /**
     * JSON field names that extractCode looks up, one for each code family below.
     */
    public interface CODE_NAME {
        public static final String ERROR_CODE = "error";
        public static final String TP_CODE = "tpcode";
        public static final String E_CODE = "ecode";
    }
    
    /**
     * Values of the error field, compared with getErrorCode(); they are set by the server and are
     * not grouped by range.
     */
    public interface ERROR_CODE {
        public static final int CODE_SUCCEED = 200;                 // 成功
        public static final int ACCESS_DENIED = 207;                // 拒绝访问
        public static final int SERVICE_INVALID = 208;              // 服务目前不可用
        public static final int RESOURCE_NOT_EXIST = 209;           // 资源不存在
        public static final int USER_SPACE_FULL = 210;              // 用户空间已满
        public static final int UNKNOWN_EXCEPTION = 205;            // 未知错误
        public static final int VERSION_CONFLICT = 211;             // 服务器端版本不匹配
        public static final int DATA_TRANSFER_FAILED = 213;         // 数据传输失败
        public static final int INVALID_PARAMETER = 214;            // 本次操作失败. 无效参数
        public static final int INVALID_OPERATION = 223;            // 本次操作失败. 无效、不合法的操作
        public static final int RESOURCE_OVER_LIMIT = 401;          // 资源超限
        public static final int PARENT_NOT_EXIST = 225;             // 父目录不存在
        public static final int MAIL_RECV_LIMIT = 230;              // 超出对方邮件接收限制
        public static final int RESOURCE_EXIST = 231;               // 资源已存在
        public static final int MAIL_BAN = 232;                     // 对方拒收邮件
        public static final int MAIL_BIG = 233;                     // 邮件过大无法发送
        public static final int TRANSMISSION_NOT_EXIST = 244;       // 传输或上传信息不存在
        public static final int FILE_COMMENT_CLOSED = 1011;         // 分享的文件,文件所有者没开启评论功能
        public static final int GROUP_NOT_EXIST = 10000;            // 群组不存在
        public static final int GROUP_MEMBER_NOT_EXIST = 10021;     // 群成员不存在
        public static final int NAME_ALREADY_EXIST = 10003;         // 群名称或别名已存在
        public static final int USER_FOREVER_REJECT = 41000;        // 永久拒绝加入
        public static final int STRING_INVALID = 10008;             // 名称或别名不合法
        public static final int INVITE_ILLEGAL = 41002;             // 发出的邀请不合法
        public static final int REQUEST_ACCEPTED = 41003;           // 该加群申请已通过
        public static final int REQUEST_REJECTED = 41004;           // 该加群申请已拒绝
        public static final int REQUEST_EXCEPTION = 41005;          // 加群申请存在异常
        public static final int GROUP_NUMBER_EXCEED_LIMIT = 10025;  // 已达群数目上限
        public static final int GROUP_APPLICATION_DELETED = 41008;  // 您的加群申请已被删除
        public static final int GROUP_MEMBER_NUMBER_EXCEED_LIMIT = 10026;   // 群人数超限
        public static final int GROUP_JOIN_LIMIT = 10031;           // 您加群的数目已达上限
        public static final int USER_NOT_IN_GROUP = 30001;          // 不在该群中
        public static final int MEMBER_NOT_IN_ORG = 51002;          // 邀请的人不在该部门中
        public static final int SHARE_COLLAB_NOT_OWNER = 50001;     // 你不是资源的拥有者
        public static final int GROUP_API_INVALID_PARAMETER = 20107; //参数不合法
        public static final int FILE_ENTRY_NOT_EXIST = 20101;       // file entry不存在
        public static final int DUPLICATE_FILE_NAME = 20108;        // 名称重复
        public static final int TO_DEL_ENTRTY_ALREADY_UPDATE = 20113;  // 已更新
        public static final int SHARE_COLLAB_ENTRY_NOT_EXIST = 50003; //更新的资源不存在
        public static final int NOS_CALLBACK_ERR_INVALID_LEN = 287;        // NOS文件长度不正确
        public static final int NOS_CALLBACK_ERR_TOKEN_MISSING = 288;      // 检测不到NOS上传token
        public static final int NOTE_ALREADY_DELETED = 304; // 检测不到notemeta信息
        public static final int TASK_RESOURCE_NUM_GT_LIMIT =  51305;    // 任务指派的资源总数超限
        public static final int TASK_INVALID_RESOURCE = 51306;          // 没有权限给资源发指派任务
        public static final int TASK_NUM_GT_LIMIT = 51307;              // 任务总数超限
    }

    /**
     * Values of the ecode field, compared with getEcode().
     */
    public interface E_CODE {
        public static final int LOGIN_VCODE_REQUIRED = 2062;    // 需要验证码
        public static final int LOGIN_VCODE_INVALID = 2063;     // 验证码已过期
        public static final int LOGIN_VCODE_INCORRECT = 2064;   // 验证码错误
        public static final int THIRD_PARTY_ERROR = 2027;       // 第三方应用错误
        public static final int REQUEST_OFFLINE = 2060;         // 请求已下线
        public static final int REQUEST_DELETE = 2061;          // 请求已删除
    }
    
    /**
     * Values of the tpcode field, compared with getTpCode().
     */
    public interface TP_CODE_URS {
        public static final int CODE_TOO_MANY_ERROR = 412;      // 密码重试错误次数过多
        public static final int CODE_USER_NOT_EXIST = 420;      // 用户不存在
        public static final int CODE_PASSWORD_ERROR = 460;      // 密码错误
    }
    
    /**
     * The raw body is stored before parsing, so getErrorInfo returns it even when none of the
     * codes can be read.
     */
    public ServerException(int resCode, String errorInfo) {
        mResponseCode = resCode;
        mErrorInfo = errorInfo;
        extractCode(errorInfo);
    }

    private int getCode(String errorInfo, String codeName) throws JSONException {
        // A body that is not a JSON object, or a field that is missing or cannot be read as an
        // int, throws JSONException here; extractCode treats that as the code being absent.
        JSONObject json = new JSONObject(errorInfo);
        return json.getInt(codeName);
    }
    
    /**
     * 解析错误码
     */
    public void extractCode(String errorInfo) {
        // Each code is parsed in its own try block, so a missing error field does not stop tpcode
        // or ecode from being read; the body is parsed again for each one. Example: {"error":207}
        // sets mErrorCode to 207 and mHasErrorCode to true, while the other two lookups fail and
        // leave their codes at -1 with false flags.
        try {
            mErrorCode = getCode(errorInfo, CODE_NAME.ERROR_CODE);
            mHasErrorCode = true;
            L.d(this, "Error Code = " + mErrorCode);
        } catch (JSONException e) {
            // Only the flag is cleared on failure; mErrorCode keeps its earlier value, which is -1
            // unless an earlier call set it.
            mHasErrorCode = false;
            L.d(this, "Failed to get error code");
        }
        
        try {
            mTpCode = getCode(errorInfo, CODE_NAME.TP_CODE);
            mHasTpCode = true;
            L.d(this, "Tp Code = " + mTpCode);
        } catch (JSONException e) {
            mHasTpCode = false;
            L.d(this, "Failed to get tp code");
        }

        try {
            mEcode = getCode(errorInfo, CODE_NAME.E_CODE);
            mHasEcode = true;
            L.d(this, "Ecode = " + mEcode);
        } catch (JSONException e) {
            mHasEcode = false;
            L.d(this, "Failed to get ecode");
        }

    }
    
    /**
     * True for error code 207, or ecode 2061 or 2060, checked in that order, and one match is
     * enough. null or any exception that is not a ServerException fails instanceof and gives
     * false.
     */
    public static boolean isForbidException(Exception e) {
        boolean isForbid = false;
        if (e instanceof ServerException) {
            if (((ServerException) e).getErrorCode() == ERROR_CODE.ACCESS_DENIED) {
                isForbid = true;
            } else if(((ServerException) e).getEcode() == E_CODE.REQUEST_DELETE){
                isForbid = true;
            } else if(((ServerException) e).getEcode() == E_CODE.REQUEST_OFFLINE){
                isForbid = true;
            }
        }
        return isForbid;
    }

    /**
     * Parses nothing: the response code stays 200, the info stays null, tpcode and ecode stay -1,
     * and all three flags stay false. So hasErrorCode() returns false even though getErrorCode()
     * returns the given value.
     */
    public ServerException(int errorCode) {
        mErrorCode = errorCode;
    }
    
    public int getResponseCode() {
        return mResponseCode;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }
    
    public int getTpCode() {
        return mTpCode;
    }
    
    public int getEcode() {
        return mEcode;
    }
    
    public String getErrorInfo() {
        return mErrorInfo;
    }
    
    public boolean hasErrorCode() {
        return mHasErrorCode;
    }
    
    public boolean hasEcode() {
        return mHasEcode;
    }

    public boolean hasTpCode() {
        return mHasTpCode;
    }
    
    @Override
    public String toString() {
        // The format holds the response code, then the raw body, then Throwable's own text. No
        // message is passed to Exception, so that text is just the class name. Example: 500 with
        // {"error":205} gives "Response Code is 500", "ErrorInfo is {"error":205} ", then the
        // class name.
        String strFormat = "Response Code is %s\nErrorInfo is %s \n";
        strFormat += super.toString();
        return String.format(strFormat, mResponseCode, mErrorInfo);
    }

    public static ServerException extractFromException(Exception exception) {
        // Returns the argument cast to ServerException, or null for null or any other type, so
        // callers must check the result for null.
        ServerException serverException = exception != null && exception instanceof ServerException ? (ServerException) exception
                : null;
        return serverException;
    }
    public static ServerException extractFromBaseData(BaseData baseData) {
        // Only RemoteErrorData is unwrapped, and its exception goes through extractFromException.
        // Any other BaseData, null, or a wrapped exception of another type gives null.
        ServerException serverException = baseData != null && baseData instanceof RemoteErrorData ? extractFromException(((RemoteErrorData) baseData).getException())
                : null;
        return serverException;
    }


    /**
     * Defaults for fields a constructor leaves unset: a response code of 200 and -1 for each code,
     * a value none of the declared constants use.
     */
    private int mResponseCode = 200;
    private String mErrorInfo = null;
    private int mErrorCode = -1;
    private int mTpCode = -1;
    private int mEcode = -1;
    
    private boolean mHasErrorCode = false;
    private boolean mHasTpCode = false;
    private boolean mHasEcode = false;
    
    private static final long serialVersionUID = 3887281607964854777L;
}
