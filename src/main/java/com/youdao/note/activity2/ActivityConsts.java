/*
 * Gathers shared constants for the screens in this package into four nested groups: integer
 * request codes, integer result codes, intent action strings and intent extra keys. There are no
 * methods and no state. Every field is a compile-time constant, including the action strings built
 * by concatenating PREFIX. Java therefore copies each value into every class that reads it, so a
 * changed value only takes effect in classes recompiled against it. Senders and receivers agree
 * only through these values, so the literal values matter more than the field names.
 */
package com.youdao.note.activity2;

/**
 * Being an interface, its nested groups can be reached by qualified name, such as
 * ActivityConsts.REQUEST_CODE.EDIT, or by simple name in any class that implements it and so
 * inherits the member types.
 */
public interface ActivityConsts {
    /**
     * Plain int codes naming the operation a screen was started for. Two names that share a value
     * cannot be told apart wherever the value is compared. Values are grouped by feature rather
     * than by order: for example, 22 to 26 sit with the auth block near the end and 33 to 38 with
     * the share block. Scan the whole interface before picking a new value.
     */
    public static interface REQUEST_CODE {
        /**
         * 无效操作类型
         */
        final static int NONE = -1;

        /**
         * 创建笔记
         */
        public final static int CREAT = 27;

        /**
         * This is a String key, not a code: it names an intent or bundle entry that can carry one
         * of the int codes in this group.
         */
        public static final String REQUEST_CODE = "request_code";
        /**
         * 空操作
         */
        public final static int NONE_REQUEST = 29;

        /*---------------------笔记列表菜单操作-----------------------*/
        public final static int VIEW_DETAIL = 0;
        /**
         * RESULT_CODE.DELETE also has the value 1. Because the two live in separate interfaces,
         * they only clash if both are compared against the same variable.
         */
        public final static int DELETE = 1;
        public final static int EDIT = 2;
        public final static int LOGIN = 3;
        public final static int NOTEBOOK = 4;
        public final static int SNAPSHOT = 5;
        public final static int PICKPHOTO = 6;
        public final static int VIEW_RESOURCE_LIST = 7;
        public final static int VIEW_IMAGE = 8;
        public final static int REGIST = 9;
        public final static int NOTEMETA = 10;
        public final static int DOODLE = 12;
        public final static int HANDWRITING = 13;
        // 锁屏设置
        public final static int SETUP_PINLOCK = 15;
        /**
         * The pin-lock codes are not in numeric order: UNLOCK is 14, SETUP_PINLOCK just above it
         * is 15, and update and clear follow as 16 and 17.
         */
        public final static int UNLOCK = 14;
        public final static int UPDATE_PINLOCK = 16;
        public final static int CLEAR_PINLOCK = 17;
        public final static int VIEW_RESOURCE = 18;
        // 编辑手写/涂鸦
        public final static int EDIT_HANDWRITE = 19;
        public final static int EDIT_DOODLE = 20;
        public final static int ATTACHMENT = 21;

        // 设置阅读密码
        public final static int SET_READING_PASSWORD = 39;
        // 取消阅读密码
        public final static int CANCEL_READING_PASSWORD = 41;
        // 获取阅读密码
        public final static int VERIFY_READING_PASSWORD = 40;
        // 忘记阅读密码
        public final static int FORGET_READING_PASSWORD = 42;
        // 修改阅读密码
        public final static int CHANGE_READING_PASSWORD = 43;
        // 重置阅读密码
        public final static int RESET_READING_PASSWORD = 44;

        /**
         * From here the codes rise one at a time from 45 through 98, each feature taking the next
         * free number. The large PICKVIDEO value and the older blocks between 22 and 44 are the
         * exceptions to watch when choosing a value.
         */
        public final static int MODIFY_CLIENT_NOTIFY = 45;
        public final static int MODIFY_WEB_NOTIFY = 46;

        public final static int MODIFY_PHONE_NO = 47;

        /**
         * Three codes, 48 to 50, let the same reading-password check be told apart by the kind of
         * item whose deletion it precedes.
         */
        public final static int VERIFY_READING_PASSWORD_TO_DELETE_YDOC = 48;

        public final static int VERIFY_READING_PASSWORD_TO_DELETE_NOTE = 49;

        public final static int VERIFY_READING_PASSWORD_TO_DELETE_NOTE_BOOK = 50;

        public final static int MOVE_NOTE_BOOK = 51;


        // ---------------- 买单操作请求 -------------//
        public final static int PAY = 52;

        //添加账号
        public final static int ADD_NEW_ACCOUNT = 53;

        //设置昵称
        public final static int MODIFY_NICK_NAME = 54;

        //设置性别
        public final static int MODIFY_SEX = 55;

        //设置地区
        public final static int MODIFY_LOCATION = 56;

        //设置个性签名
        public final static int MODIFY_SIGNATURE = 57;

        //查看群组
        public final static int OPEN_GROUP = 58;

        //群管理
        public final static int OPEN_GROUP_MANAGE = 59;

        //添加群成员
        public final static int OPEN_ADD_MEMBER = 60;

        //笔记评论
        public final static int FILE_COMMENT = 61;

        //点击查看群资源
        public final static int VIEW_GROUP_FILE = 62;

        //点击查看群笔记
        public final static int VIEW_GROUP_NOTE = 63;

        //保存为文件
        public final static int SAVE_FILE = 64;

        //点击拍照
        public final static int TAKE_PHOTO = 65;

        //点击从手机中选取图片
        public final static int SELECT_PHOTO = 66;

        //点击裁剪图片
        public final static int CROP_PHOTO = 67;

        //添加更多笔记
        public final static int ADD_NOTE_MORE = 68;

        //登录提醒
        public final static int START_LOGIN_REMIND = 69;

        //点击查看更多
        public final static int KNOWLEDGE_MORE = 70;

        //创建群
        public final static int CREATE_GROUP = 71;

        //添加@群成员
        public final static int REQ_SELECT_AT_MEMBER = 72;

        //进入会话
        public final static int OPEN_P2P_SESSION = 73;

        //取得扫描出来的图片信息
        public final static int GET_SCAN_IMAGE = 74;

        //扫描并取得扫描出来的文字
        public final static int SCAN_TEXT = 75;

        //扫描体验版
        public final static int SCAN_TEXT_EXPERIENCR = 76;

        //图片工具
        public final static int IMAGE_TOOL = 77;

        //移动到文件夹
        public final static int YDOC_MOVE = 78;

        //第三方上传
        public final static int REQ_UPLOAD_FROM_THIRD_PARTY = 79;

        //请求授权
        public final static int WX_AUTH = 80;
        public final static int ENTERPRISE_EMAIL_AUTH = 81;
        public final static int VIEW_SPLASH_LINK = 82;
        public final static int EDIT_IMAGE_LIST = 83;

        //选取视频
        public final static int PICKVIDEO = 43782;

        //编辑群通知
        public final static int GROUP_NOTIFICATION_SETTING = 84;

        //权限管理中移动目录
        public final static int YDOC_MOVE_ENTRIES = 85;

        //查看组织成员组织与部门
        public final static int SHOW_GROUP_ORG_DEPT_INFO = 86;

        //增加/编辑部门或组织内群组
        public final static int GROUP_ORG_DEPT_INFO = 87;

        //修改真实姓名
        public final static int MODIFY_REAL_NAME = 88;

        //修改办公邮箱
        public final static int MODIFY_OFFICE_EMAIL = 89;

        //修改办公电话
        public final static int MODIFY_OFFICE_PHONE = 90;

        //修改实体别名
        public final static int MODIFY_ALIAS_NAME = 91;

        //背景设置
        public final static int NOTE_BG_SETTING = 92;

        //升级权限
        public final static int BE_SENIOR = 93;

        //请求权限校验
        public final static int REQ_CHECK_PERMISSION = 94;

        /**
         * The permission codes 95 to 97 are non-negative, which the platform requires if a code is
         * passed to requestPermissions; a negative code there throws IllegalArgumentException.
         */
        public final static int REQ_CAMERA_PERMISSION = 95;

        public final static int REQ_AUDIO_PERMISSION = 96;

        public final static int REQ_CONTINUE_SHORTHAND_AUDIO_PERMISSION = 97;

        // 展示APP使用弹窗
        public final static int REQ_SHOW_APP_USE_DIALOG = 98;

        /* 授权接口 */
        public final static int SINA_AUTH = 22;
        public final static int HUAWEI_AUTH = 25;

        /* API分享接口 */
        public final static int QQ_CQQ_AUTH = 23;
        public final static int QQ_WEIBO_AUTH = 24;
        public final static int ZX_AUTH = 26;
        public final static int SINA_SHARE = 37; // 分享到sina
        public final static int WQQ_SHARE = 38; // 分享到QQ空间
        /**
         * The share codes fill 33 to 38 but are written out of numeric order, 37 and 38 first.
         * Together with the auth codes 22 to 26, they take up much of the range below the
         * reading-password codes that start at 39.
         */
        public final static int WX_SHARE = 33; // 分享到微信好友
        public final static int WX_TIMELINE_SHARE = 34; // 分享到微信朋友圈
        public final static int YX_SHARE = 35; // 分享到易信好友
        public final static int YX_TIMELINE_SHARE = 36; // 分享到易信朋友圈

        /*---------------------笔记列表菜单操作结束-----------------------*/

        /**
         * 由第三方编辑笔记
         */
        public final static int EDIT_BY_THIRDPARTY = 32;

        /**
         * 编辑Todo
         */
        public final static int EDIT_TODO = 29;

        /**
         * 创建Todo
         */
        public final static int CREAT_TODO = 30;

        /**
         * 从快捷方式进入时登录
         */
        public final static int LOGIN_FOR_SHORTCUT = 31;

        /**
         * 28 sits between CREAT at 27 and CREAT_TODO at 30. The numbers 27 to 32 are split between
         * the top of this interface and its end, so check both places before reusing one.
         */
        public final static int NEW_NOTE = 28;
    }

    /**
     * Custom result codes start at 1, which equals Activity.RESULT_FIRST_USER. If passed to
     * setResult, they cannot collide with the platform's RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static interface RESULT_CODE {
        public final static int DELETE = 1;
        public final static int UNLOCK_FAILED = 2;
        public final static int SAVE = 3;
    }

    /**
     * The platform matches intent actions as exact, case-sensitive strings, so the full literal
     * value is the contract, not the field name. Mixed casing, such as the lowercase suffix of
     * LOGIN, has to be kept exactly as written.
     */
    public interface ACTION {
        /**
         * Most actions are PREFIX plus a suffix, giving package-style names that cannot overlap
         * the platform's android.intent.action names. ACTION_NAME_ADD, ACTION_NAME_DEL, SHORTCUT
         * and the four namespaced actions near the end of this interface carry their own full
         * strings instead.
         */
        public final static String PREFIX = "com.youdao.note.action.";
        public static final String ACTION_NAME_ADD = "zte_account_added";
        public final static String ACTION_NAME_DEL = "zte_account_removed";
        public final static String SHORTCUT = "com.youdao.shortcut.action";

        /**
         * Each creation action built from PREFIX starts with this string. For example, CREATE_TEXT
         * is PREFIX + "CREATE_TEXT", which begins with PREFIX + "CREATE_", so a startsWith test
         * against CREATE_PREFIX accepts the whole family at once. NEW_HANDWRITE,
         * CREATE_CAMERA_NOTE and CREATE_RECORD_TO_TEXT_NOTE do not start with it and fail such a
         * test. CREATE_TEXT_FROM_THIRD_PARTY, whose value holds CREATE_ twice, still passes.
         */
        public final static String CREATE_PREFIX = PREFIX + "CREATE_";
        public final static String VIEW_RESOURCE = PREFIX + "VIEW_RESOURCE";
        public final static String VIEW_NOTE_FROM_NOTIFICATION = PREFIX + "VIEW_NOTE_FROM_NOTIFICATION";
        public final static String VIEW_NOTE_CMT_FROM_NOTIFICATION = PREFIX + "VIEW_NOTE_CMT_FROM_NOTIFICATION";
        public final static String DELETE_RESOURCE = PREFIX + "DELETE_RESOURCE";
        public final static String CREATE_TEXT = PREFIX + "CREATE_TEXT";
        public final static String CREATE_TEXT_IN_NOTIFICATION = PREFIX + "CREATE_TEXT_IN_NOTIFICATION";
        public final static String CREATE_RECORD = PREFIX + "CREATE_RECORD";
        public final static String CREATE_SCAN_TEXT = PREFIX + "CREATE_SCAN_TEXT";
        public final static String LOGIN = PREFIX + "login";
        public final static String LOGIN_DIRECTLY = PREFIX + "LOGIN_DIRECTLY";
        public final static String RECORD_RECORD = PREFIX + "RECORD_RECORD";
        public final static String RECORD_STOP = PREFIX + "RECORD_STOP";
        public final static String RECORD_PAUSE = PREFIX + "RECORD_PAUSE";
        public final static String CREATE_PLAIN_NOTE = PREFIX + "CREATE_PLAIN_NOTE";
        public final static String CREATE_GALLARY = PREFIX + "CREATE_GALLARY";
        public final static String CREATE_SNAPSHOT = PREFIX + "CREATE_SNAPSHOT";
        public final static String CREATE_THIRD_PARTY = PREFIX + "CREATE_THIRD_PARTY";
        public final static String CREATE_TODO = PREFIX + "CREATE_TODO";
        public final static String DOODLE = PREFIX + "DOODLE";
        public final static String EDIT_DOODLE = PREFIX + "EDIT_DOODLE";
        public final static String NEW_HANDWRITE = PREFIX + "NEW_HANDWRITE";
        public final static String EDIT_HANDWRITE = PREFIX + "EDIT_HANDWRITE";

        public final static String NEW_NOTIFICATION = PREFIX + "NEW_NOTIFICATION";

        public final static String CREATE_HANDWRITE = PREFIX + "CREATE_HANDWRITE";

        public final static String CREATE_DOODLE = PREFIX + "CREATE_DOODLE";

        public final static String CREATE_SHORTHAND_FILE = PREFIX + "CREATE_SHORTHAND_FILE";

        public final static String SAVE_FILE_AS_NOTE = PREFIX + "SAVE_FILE_AS_NOTE";

        public final static String CREATE_MARKDOWN_FILE = PREFIX + "CREATE_MARKDOWN_FILE";

        public final static String CREATE_MULTI_IMAGE = PREFIX + "CREATE_MULTI_IMAGE";
        //设置锁屏
        public final static String SETUP_PINLOCK = PREFIX + "SETUP_PINLOCK";
        public final static String UPDATE_PINLOCK = PREFIX + "UPDATE_PINLOCK";
        //从第三方创建文本
        public final static String CREATE_TEXT_FROM_THIRD_PARTY = PREFIX + "CREATE_CREATE_TEXT_FROM_THIRD_PARTY";

        //设置阅读密码
        public final static String SET_READING_PASSWORD = PREFIX + "SET_READING_PASSWORD";
        //取消阅读密码
        public final static String CANCEL_READING_PASSWORD = PREFIX + "CANCEL_READING_PASSWORD";
        //验证阅读密码
        public final static String VERIFY_READING_PASSWORD = PREFIX + "VERIFY_READING_PASSWORD";
        //忘记阅读密码
        public final static String FORGET_READING_PASSWORD = PREFIX + "FORGET_READING_PASSWORD";
        //修改阅读密码
        public final static String CHANGE_READING_PASSWORD = PREFIX + "CHANGE_READING_PASSWORD";
        //重置阅读密码
        public final static String RESET_READING_PASSWORD = PREFIX + "RESET_READING_PASSWORD";

        public static final String VERIFY_READING_PASSWORD_TO_DELETE_YDOC = PREFIX + "VERIFY_READING_PASSWORD_TO_DELETE_YDOC";

        public static final String VERIFY_READING_PASSWORD_TO_DELETE_NOTE = PREFIX + "VERIFY_READING_PASSWORD_TO_DELETE_NOTE";

        public static final String SEARCH_NOTE = PREFIX + "SEARCH_NOTE";

        public static final String SEARCH_CHAT = PREFIX + "SEARCH_CHAT";

        public static final String INIT_TODO_ALARM = PREFIX + "INIT_TODO_ALARM";

        //扫描文字
        public static final String SCAN_TEXT = PREFIX + "SCAN_TEXT";

        public static final String UPDATE_LOCATION = PREFIX + "UPDATE_LOCATION";

        public static final String MODIFY_CLIENT_NOTIFY = PREFIX + "MODIFY_CLIENT_NOTIFY";

        public static final String MODIFY_WEB_NOTIFY = PREFIX + "MODIFY_WEB_NOTIFY";

        public static final String MODIFY_PHONE_NO = PREFIX + "MODIFY_PHONE_NO";

        public static final String MODIFY_SIGNATURE = PREFIX + "MODIFY_SIGNATURE";

        public static final String SAVE_WEB = PREFIX + "SAVE_WEB";

        public static final String ENTER_YNOTE_TAG_RELATED_NOTES = PREFIX + "ENTER_YNOTE_TAG_RELATED_NOTES";

        public static final String NOTE_COMMENT = PREFIX + "NOTE_COMMENT";

        public static final String NOTE_COOP_EDIT = PREFIX + "NOTE_COOP_EDIT";

        //点击查看
        public static final String RECEIVED_SHARING_LIST_NOTE = PREFIX + "RECEIVED_SHARING_LIST_NOTE";

        //点击笔记本listview处笔记cell
        public static final String NOTEBOOK_LIST_NOTE = PREFIX + "NOTEBOOK_LIST_NOTE";

        public static final String OPEN_NOTE_APP = PREFIX + "OPEN_NOTE_APP";

        //修改地区
        public static final String MODIFY_LOCATION_TOP_LEVEL = PREFIX + "MODIFY_LOCATION_TOP_LEVEL";
        public static final String MODIFY_LOCATION_OTHER_LEVEL = PREFIX + "MODIFY_LOCATION_OTHER_LEVEL";
        public static final String MODIFY_LOCATION_CUSTOM = PREFIX + "MODIFY_LOCATION_CUSTOM";

        /**
         * These two end in lowercase suffixes, request_offline and request_delete, so senders and
         * filters must use that exact case.
         */
        public static final String REQUEST_OFFLINE = PREFIX + "request_offline";
        public static final String REQUEST_DELETE = PREFIX + "request_delete";

        //退出并重新登录
        public static final String SWITCH_ACCOUNT = PREFIX + "SWITCH_ACCOUNT";

        //创建语音笔记到文本笔记
        public static final String CREATE_RECORD_TO_TEXT_NOTE = "com.youdao.note.yz.CREATE_RECORD_TO_TEXT";

        /**
         * This and its three neighbours use their own namespace instead of PREFIX, so they stay
         * outside CREATE_PREFIX matching. ACTION.NEW_NOTE is a String and is unrelated to the int
         * REQUEST_CODE.NEW_NOTE of the same name.
         */
        public static final String NEW_NOTE = "com.youdao.note.yz.NEW_NOTE";

        public static final String PLAIN_TEXT_NOTE = "com.youdao.note.yz.PLAIN_TEXT_NOTE";

        public static final String CREATE_CAMERA_NOTE = "com.youdao.note.yz.CREATE_CAMERA";

        public static final String REFRESH_GROUP_FROM_LOCAL = PREFIX + "REFRESH_GROUP_FROM_LOCAL";

        //修改群信息及个人信息
        public static final String MODIFY_GROUP_NAME = PREFIX + "MODIFY_GROUP_NAME";
        public static final String MODIFY_GROUP_DESC = PREFIX + "MODIFY_GROUP_DESC";
        public static final String MODIFY_NICK_NAME = PREFIX + "MODIFY_NICK_NAME";
        public static final String MODIFY_SEX = PREFIX + "MODIFY_SEX";
        public static final String MODIFY_REAL_NAME = PREFIX + "MODIFY_REAL_NAME";
        public static final String MODIFY_OFFICE_EMAIL = PREFIX + "MODIFY_OFFICE_EMAIL";
        public static final String MODIFY_OFFICE_PHONE = PREFIX + "MODIFY_OFFICE_PHONE";
        public static final String MODIFY_ALIAS_NAME = PREFIX + "MODIFY_ALIAS_NAME";

        public static final String ADD_NEW_ACCOUNT = PREFIX + "ADD_NEW_ACCOUNT";
    }

    /**
     * Keys for intent extras and bundle entries. A value stored under one key is only found by
     * reading with the same literal, so sender and receiver must both go through these constants.
     * Several keys differ from their field names: EXTRA_LOCATION_DATA is stored as
     * location_element and NOTE_POS_Y as posY. When tracing an extra, search by the literal, not
     * the name.
     */
    public static interface INTENT_EXTRA {
        /* --------------intent的外带数据定义----------- */
        //笔记本ID
        public static final String EXTRA_NOTEBOOK = "noteBook";

        public static final String EXTRA_NOTEBOOK_GROUP = "noteBook_group";

        /**
         * EXTRA_NOTE and NOTEID are distinct keys, so an intent may carry two separate entries
         * side by side. A reader must ask for the key the sender actually used.
         */
        public static final String EXTRA_NOTE = "note";

        public static final String NOTEID = "noteid";

        public static final String EXTRA_GROUP = "group";

        public static final String EXTRA_GROUP_NOTE = "group_note";

        public static final String EXTRA_GROUP_USER_META = "group_user_meta";

        public static final String EXTRA_GROUP_MEMBER = "group_member";

        public static final String EXTRA_GROUP_FILE_META = "group_file_meta";

        public static final String EXTRA_GROUP_ORG_DEPT_INFO = "group_org_dept_info";

        public static final String EXTRA_ONE_ORG_DEPT_INFO = "one_org_dept_info";

        public static final String EXTRA_ORGANIZATION = "organization";

        //是否是群创建者
        public static final String EXTRA_IS_GROUP_FOUNDER = "is_group_founder";

        //笔记快照
        public static final String NOTE_SNAPSHOT = "snapshot";
        //文件类型的资源的ID
        public static final String RESID = "resourceid";
        //选择图片时的资源列表
        public static final String EXTRA_RESOURCE_LIST = "resource_list";
        public static final String EXTRA_RESOURCE_ID_LIST = "resource_id_list";
        //选择图片时的资源meta列表
        public static final String EXTRA_RESOURCE_META_LIST = "resourceMetaList";
        //图片的路径
        public static final String EXTRA_IMAGE_PATH = "imgPath";
        public static final String EXTRA_IMAGE_NAME = "imgName";
        public static final String EXTRA_NAME = "extra_name";
        public static final String EXTRA_START_RESID = "start_resid";
        //选择单张图片时的资源的meta信息
        public static final String EXTRA_RESOURCE_META = "resourceMeta";
        //身份信息
        public static final String EXTRA_IDENTITY = "identity";
        public static final String EXTRA_ACCOUNT_DATA = "account_data";

        public static final String EXTRA_LINK = "extra_link";

        public static final String EXTRA_LOCATION_DATA = "location_element";

        //之前的位置
        public static final String EXTRA_PREV_LOCATION = "prev_location";

        //链接源头
        public static final String ENTRY_FROM = "entry_from";

        //时间
        public static final String EXTRA_TIME = "time";

        //笔记title
        public static final String EXTRA_TITLE = "title";

        public static final String TODO_ALARM_TIME = "todo_alarm_time";

        public static final String TODO_GROUP = "todo_group";
        public static final String TODO_GROUP_LIST = "todo_group_list";
        public static final String MOVED_ENTRY_ID = "moved_entry_id";
        public static final String ENTRY_ID = "entry_id";
        public static final String DRAFT_MARKDOWN = "draft_markdown";

        /**
         * 仅做验证
         */
        public static final String EXTRA_IS_JUST_VERIFY = "is_just_verify";

        /**
         * 本地草稿
         */
        public static final String DRAFTNOTE = "draft_note";

        public static final String KEYWORD = "keyword";

        public static final String EXTRA_RESOURCE = "resource";

        public static final String NOTE_POS_Y = "posY";

        public static final String EXTRA_NOTE_BG_ID = "noteBgId";

        // 用于打开文件夹、联系人选择列表界面
        public static final String JUST_SELECT = "justSelect";
        public static final String EXTRA_OWNER_ID = "ownerId";
        public static final String SELECT_FOLDER_FILTER = "select_folder_filter";
        public static final String EXTRA_IS_SINGLE_CHOICE = "is_single_choice";
        public static final String NEW_FOLDER_AFTER_SELECT_ALL = "new_folders_after_select_all";

        public static final String EXTRA_EMAILS = "emails";

        public static final String EXTRA_GOTO_ROOT_DIR = "is_goto_root_dir";

        // 用户名，密码
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String EXTRA_PHONE_NO = "extra_phone_no";

        // 修改群客户端通知、web通知参数
        public static final String EXTRA_IS_CLIENT_NOTIFY = "extra_is_client_notify";
        public static final String EXTRA_IS_WEB_NOTIFY = "extra_is_web_notify";

        // 消息设置参数
        public static final String EXTRA_MSG_SETTING = "msg_setting";

        public static final String EXTRA_IS_BACK_TO_FILE_LIST = "is_back_to_file_list";
        public static final String EXTRA_IS_MODIFY_LOGIN_STATUS = "is_modify_login_status";
        public static final String EXTRA_IS_CHECK_PARENT_STATUS = "is_check_parent_status";
        public static final String EXTRA_YDOC_META = "ydocMeta";
        public static final String EXTRA_IS_SYNC_FOR_SAVE_NOTE = "is_synce_for_save_note";

        public static final String EXTRA_DIRECTORY = "directory";

        public static final String EXTRA_P2P_SESSION = "p2p_session";

        public static final String OPERATE_ENTRY_ID = "operate_entry_id";
        public static final String OPERATE_ENTRY_IS_DIR = "operate_entry_is_dir";
        public static final String EXTRA_DST_FILE_PATH = "dst_file_path";


        //通知
        public static final String EXTRA_NOTIFICATION_ID = "notification_id";
        public static final String EXTRA_NOTIFICATION_CONTENT_TEXT = "notification_text";
        public static final String EXTRA_NOTIFICATION_CONTENT_URL = "notification_url";
        public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
        public static final String EXTRA_NOTIFICATION_REDIRECT_URL = "notification_redirect_url";

        public static final String USER_ID = "user_id";

        public static final String YNOTE_FORE_GROUND = "ynote_fore_ground";

        public static final String WEB_CONTENT = "web_conetnt";

        public static final String LOGININFO = "logininfo";
    }
}
