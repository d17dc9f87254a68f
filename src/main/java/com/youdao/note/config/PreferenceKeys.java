/*
 * Gathers the string identifiers the app uses for settings and usage statistics as constants of
 * one interface, with three nested interfaces holding further groups. Nothing here runs logic or
 * keeps mutable state. Every field is implicitly public, static and final. All but USERNAME are
 * string literals that the compiler inlines into each class reading them. USERNAME alone is
 * computed, from an Android string resource, when the interface is first initialized. Any lookup
 * done through these constants sees only the string value, so the text of a value, not the
 * constant's name, is what has to stay stable.
 */
package com.youdao.note.config;

import com.youdao.note.YNoteApplication;
import com.youdao.note.yz.R;

/**
 * Because it is an interface, a class that implements it can use these names unqualified, and it
 * takes on no methods by doing so. Constants of the nested interfaces are not members of this
 * interface and are reached by qualified names such as STAT.VENDOR.
 */
public interface PreferenceKeys {
    /**
     * Each literal-valued field is a compile-time constant. Reading one does not initialize this
     * interface, and its text is copied into every class compiled against it, so a changed value
     * reaches only classes that are recompiled afterwards.
     */
    String VCODE_COOKIE = "vcode_cookie";
    String YNOTE_SESSION = "ynote_session";
    String VERIFCATION_CODE = "vCode";
    String PERSIST_COOKIE = "cookie";
    String PASSWORD = "password";
    /**
     * The value here is "last_username", which is not built from the constant's name. As
     * everywhere in this file, only the quoted text identifies an entry.
     */
    String LAST_LOGIN_USERID = "last_username";
    /**
     * This value is looked up at runtime through the application singleton's resources, so unlike
     * its neighbours it is not a compile-time constant. The lookup runs once, on the first read of
     * USERNAME, since reading only literal fields does not initialize the interface. The result is
     * then fixed for the life of the class. That first read needs getInstance() to return an
     * instance whose resources are loaded. If the expression throws, initialization fails, and
     * later reads of USERNAME fail as well.
     */
    String USERNAME = YNoteApplication.getInstance().getResources().getString(R.string.username);
    String USERID = "userid";
    String SPLASH_CURRENT = "splash_current";
    String SPLASH_DATA = "splash_data";
    String EVER_LOGIN = "ever_login";
    /**
     * The value does not mirror the constant name. Key text is compared exactly and
     * case-sensitively, so rewriting it to match the name would address a different key from the
     * one this constant denotes now.
     */
    String ME_TAB_RED_POINT_IS_SHOWN = "me_tab_reb_point_is_shown";
    String SETTING_MENU_RED_POINT_IS_SHOWN = "setting_menu_red_point_is_shown";
    String LAST_USE_VERSION = "last_use_version";
    String IS_PAID_ORG_USER = "is_paid_org_user";
    String DEFAULT_NOTES_GEN_DONE = "default_notes_den_done";
    String CURRENT_RECODE_ID = "current_record_id";
    /**
     * The capitals in "DeviceId" count. String comparison is case-sensitive, so "deviceid" would
     * be a distinct key.
     */
    String DEVICE_ID = "DeviceId";

    String LISTED_RESOURCE_VERSION = "listed_resource_version";

    String LAST_NOTE_BACKGROUND_ID = "last_note_background_id";
    String HAS_FIRST_SET_NOTE_BG = "has_first_set_note_bg";
    String LAST_VERSION = "last_version";
    String FIRST_LAUNCH = "first_launch";
    /**
     * The value spells out "download" while the name shortens it. Renaming the constant changes
     * only source code; changing the string changes the key itself.
     */
    String DOWN_OFFLINE_NOTES_ONLY_UNDER_WIFI = "download_offline_notes_only_under_wifi";
    String ENABLE_WEBVIEW_CONTENT_EDITABLE = "webView_content_editable";
    String ENABLE_PDF_PREVIRW_OFFLINE = "enable_pdf_preview_offline";
    String IS_ACCOUNT_SERVER_SESSION = "is_account_server_session";
    String NO_NEED_CHECK_LARGE_RESOURCE_WHEN_SYNC = "no_need_check_large_resource_when_sync";
    String INVAILD_YNOTE_COOKIE = "invaild_ynote_cookie";
    String INVAILD_YNOTE_TOKEN = "invaild_ynote_token";
    String IS_IN_LOGIN_STATE = "is_in_login_state";
    /**
     * The constant name and its value use different wording, so any entry keyed through this
     * constant sits under "first_time_set_offline_notebook".
     */
    String FIRST_CLOSE_OFFLINE_NOTEBOOK = "first_time_set_offline_notebook";
    String SHOW_HANDWRITE_GUIDE = "show_handwrite_guide";
    String SHOW_HANDWRITE_MODE_TIPS = "show_handwrite_mode_tips";
    String FIRST_TIME_FOLLOW_SINA = "first_time_follow_sina";
    String SHOW_MAIL_GUIDE = "show_mail_guide";
    String IS_SHOW_GRID = "is_show_grid";
    String FIRST_TIME_START_YNOTE = "first_time_start_ynote";  // 标识首次启动云笔记
    String LAST_SYNC_DATA_CHANGED = "last_sync_data_changed";
    String PIN_LOCK = "pinlock";
    String GROUP_PUSH_AUTH = "group_push_auth";

    String ATTACHMENT_CENTER_STAY_PAGE_ID = "attachment_center_stay_page_id";
    /**
     * STAT declares its own FIRST_INSTALL_VENDOR with the value "first_vendor", which differs from
     * this one. Inside STAT's body the simple name resolves to STAT's field, so reaching this
     * value from there needs PreferenceKeys.FIRST_INSTALL_VENDOR.
     */
    String FIRST_INSTALL_VENDOR = "first_install_vendor";
    /**
     * The IS_..._NEVER_USE constants share a naming pattern, but each has its own literal.
     * IS_PRIVACY_PROTECT_NEVER_USE, for example, maps to "is_privacy_setting_never_use", so a key
     * cannot be rebuilt from a constant name.
     */
    String IS_ATTACHMENT_CENTER_NEVER_USE = "is_attachment_center_never_use";
    String IS_NOTE_BBS_NEVER_USE = "is_note_bbs_never_use";
    String IS_USER_ACTIVITY_STAT_NEVER_USE = "is_user_activity_stat_never_use";
    String IS_MORE_TYPE_NOTE_NEVER_USE = "is_more_type_note_never_use";
    String IS_TAG_NEVER_USE = "is_tag_never_use";
    String IS_SHARE_NOTE_NEVER_USE = "is_share_note_never_use";
    String IS_OFFLINE_NOTEBOOK_NEVER_USE = "is_offline_notebook_never_use";
    String IS_SURVEY_NEVER_USE = "is_survey_never_use";
    /**
     * IS_FULL_LICENSE is bound to "is_allow_to_use_app". Only that text is visible to anything
     * comparing keys.
     */
    String IS_FULL_LICENSE = "is_allow_to_use_app";
    String LICENSE_ACCEPTED = "license_accepted";
    String IS_SENDTOFEED = "is_sendtofeed";
    String SENDTOFEED_SHOWED_TIMES = "sendtofeed_showed_times";
    String NEED_TRANSFER_SINA_QQ_UNLOGIN_DATA_FOR_VERSION25 = "need_transfer_sina_qq_unlogin_data_for_version25";
    /**
     * The trailing underscore belongs to the value. A comparison against it must include the
     * underscore, and text joined after it produces a separate key for each distinct suffix.
     */
    String URS_USER_DATABASE_UPDATED = "urs_userdb_updated_";
    String USER_USE_DOUBLE_HANDWRITE_LAYOUT = "user_use_double_handwrite_layout";
    String NEED_REFRESH_SINA_TOKEN = "need_refresh_sina_token";
    String SINA_REFRESH_TOKEN = "sina_refresh_token";
    String IS_CLEAR_CACHE_NEVER_USE = "is_clear_cache_never_use";
    String IS_LOGIN_DEVICE_NEVER_USE = "is_login_device_never_use";
    String IS_LOGIN_REMIND_NEVER_USE = "is_login_remind_never_use";
    String IS_FONT_SETTING_NEVER_USE = "is_font_setting_never_use";
    String IS_SET_READING_PASSWORD_NEVER_USE = "is_set_reading_password_never_use";
    String IS_PRIVACY_PROTECT_NEVER_USE = "is_privacy_setting_never_use";
    String IS_WEAK_BRIGHTNESS_NEVER_USE = "is_weak_brightness_never_use";
    String IS_SHORTCUT_SETTING_NEVER_USE = "is_shortcut_setting_never_use";
    String NEED_REMIND_NEVER_LOGIN = "need_remind_never_login";
    /**
     * The values of the two YDOC_ keys start differently ("ydco_" versus "ydoc_"). A prefix match
     * on "ydoc_" would therefore select only YDOC_LIST_MODE_SETTING.
     */
    String YDOC_SORT_MODE_SETTING = "ydco_sort_mode_setting";
    String YDOC_LIST_MODE_SETTING = "ydoc_list_mode_setting";
    /**
     * FLAMP_LAMP_STATE ("flash_lamp_state") and IS_OPEN_FLASH_LAMP ("is_open_flash_lamp") further
     * down are separate literals and so name two independent keys.
     */
    String FLAMP_LAMP_STATE = "flash_lamp_state";
    String NOTIFICATION_SHORTCUT_CHECKED = "notification_shortcut_checked";
    String FLOAT_VIEW_SETTING_CHECKED = "float_view_setting_checked";
    String NEED_SHOW_IMPORT_NOTE_TIPS = "need_show_imprt_note_tips";
    String NEED_SHOW_DIFF_NOTE_TIPS = "need_show_diff_note_tips";
    String FIRST_TIME_ADD_SHORTCUT_TO_CREATENOTE = "first_time_add_shortcut_to_createnote";
    String FIRST_TIME_ADD_THIRDPARTY_APP = "first_time_add_third_party_app";
    String FIRST_TIME_SAVE_FLOAT_NOTE_SUCCEED = "first_time_save_float_note_succeed";
    String YNOTE_APP_SHORTCUT_INSTALLED = "ynote_app_shortcut_installed";
    String COOPERATION_SHORTCUT_INSTALLED = "cooperation_shortcut_installed";
    String YNOTE_SURVEY_CHANGED = "ynote_survey_changed";
    String YNOTE_HAS_NEW_SURVEY = "ynote_has_new_survey";
    String REFRESH_SESSION_RECORD = "refresh_session_record";
    String HAS_SHOWED_SCAN_TEXT_GUIGE = "has_show_scan_text_guide";
    String YNOTE_SURVEY_INFO = "ynote_survey_info";
    String YNOTE_SURVEY_UPDATE_TIME = "ynote_survey_update_time";
    String INSTALL_TIME = "install_time";
    String LOGIN_MODE = "login_mode";
    /**
     * This value is upper-case, unlike most values in this file. Because matching is
     * case-sensitive, "tag_menu_shown" would be another key.
     */
    String TAG_MENU_SHOWN = "TAG_MENU_SHOWN";
    String HY_PUSH_ACCOUNT_BIND = "hy_push_account_bind";
    /**
     * This value and KEY_NOTIFICATION_CENTER_AREA below differ only by the trailing "_new". A
     * startsWith check on "key_notification_center_area" matches both.
     */
    String KEY_NOTIFICATION_CENTER_AREA_NEW = "key_notification_center_area_new";
    String SHOW_NPS_SURVEY_RED_POINT_ON_SETTING = "show_nps_survey_red_point_on_setting";
    String IS_OPEN_FLASH_LAMP = "is_open_flash_lamp";

    /**
     * The doodle and handwrite widths are held under separate keys, so setting one leaves the
     * other unchanged.
     */
    String DOODLE_PAINT_WIDTH = "doodle_paint_width";
    String HANDWRITE_PAINT_WIDTH = "handwrite_paint_width";
    String KEY_NOTIFICATION_CENTER_AREA = "key_notification_center_area";

    String OLD_SCREEN_BRIGHTNESS = "old_screen_brightness"; //在使用手写板之前的屏幕亮度调整

    String KEY_PUSH_CANCEL_INTERVAL = "key_push_cancel_interval";
    String KEY_PUSH_CANCEL_PENDING_REQ = "key_push_cancel_pending_req";
    String KEY_SHOW_MIUI_TIPS = "key_show_miui_tips";
    String NETEASE_EXCHANGE_ACTIVE = "netease_exchange_active";
    String NETEASE_EXCHANGE_LAUNCH = "netease_exchange_launch";
    // 标识编辑Markdown笔记是否是第一次编辑
    String MARKDOWN_FIRST_TIME_EDIT = "markdown_first_time_edit";
    // 标识是否是第一次编辑速记
    String SHORTHAND_FIRST_TIME_EDIT = "shorthand_first_time_edit";
    String WEAK_BRIGHNESS_MODE_CHECKED = "weak_brightness_mode_checked";

    String WX_PRE_TEXT = "wx_pre_text";

    String YDOC_HEADLINE_INFO_AD_NEXT_SHOW_TIME = "ydoc_headline_info_ad_next_show_time";

    /**
     * The value "unread_notification_key" has no "group" in it, and the task and personal variants
     * below follow the same form. All three are distinct literals.
     */
    String UNREAD_GROUP_NOTIFICATION_KEY = "unread_notification_key";
    String KEY_GROUP_CORP_NOTIFICATION = "key_group_corp_notification";
    String KEY_GROUP_CORP_SOUND_NOTIFICATION = "key_group_corp_sound_notification";
    String KEY_GROUP_CORP_VIBRATION_NOTIFICATION = "key_group_corp_vibration_notification";

    String UNREAD_GROUP_TASK_NOTIFICATION_KEY = "unread_task_notification_key";
    String UNREAD_GROUP_PERSONAL_NOTIFICATION_KEY = "unread_personal_notification_key";

    String HAS_NEW_NOTIFICATION = "has_new_notification";
    String FIRST_OPEN_OFFLINEBOOK_SETTING = "first_time_open_offlinesetting";

    /**
     * The declaration spans two lines, but its initializer is a single literal, so it is a
     * compile-time constant like its neighbours.
     */
    String SUCC_DOWNLOAD_OFFLINE_NOTEBOOK_ROOT_VERSION =
            "succ_download_offline_notebook_root_version";

    String YNOTE_PC = "ynote_pc";
    String NOTIFY_BE_SENIOR_FOR_SHARE_BG_NOTE = "notify_be_senior_for_share_bg_note";

    /**
     * APK下载相关 Preference Keys
     */
    String YNOTE_PKG_COMPLETE_VERSION = "ynote_pkg_complete_version";
    /**
     * Every YNOTE_PKG_ value begins with "ynote_pkg_", and each is an independent key. Nothing in
     * this interface links their values or fixes an order in which they are written.
     */
    String YNOTE_PKG_COMPLETE_PATH = "ynote_pkg_complete_path";
    String YNOTE_PKG_IS_DOWNLOADING = "ynote_pkg_is_downloading";
    String YNOTE_PKG_IS_DOWNLOAD_IN_BACKGROUND = "ynote_pkg_is_download_in_background";
    String YNOTE_PKG_DOWNLOADING_VERSION = "ynote_pkg_downloading_version";
    String YNOTE_PKG_DOWNLOADING_ID = "ynote_pkg_downloading_id";
    String YNOTE_PKG_DOWNLOADING_PATH = "ynote_pkg_downloading_path";

    /**
     * Member interfaces of an interface are implicitly public and static, so SDK_STAT.CREATE_NOTE
     * can be read without any instance. This group holds a single constant.
     */
    interface SDK_STAT {
        String CREATE_NOTE = "create_note";
    }

    /**
     * Some values in this group differ from their names: ADD_NOTE is "new_note" and EDIT_NOTE is
     * "modify_note". Its LOGIN value "login" is the same text as STAT.LOGIN, so the two cannot be
     * told apart by value if they are mixed in one collection.
     */
    interface HANG_YAN_STAT {
        String LOGIN = "login";
        String ADD_NOTE = "new_note";
        String EDIT_NOTE = "modify_note";
        String VIEW_NOTE = "view_note";
        String SYNC = "sync";
        String HANDWRITE = "handwrite";
    }

    /**
     * Most STAT values are CamelCase, unlike the outer snake_case ones. There are exceptions, such
     * as "keyfrom", "uploadtimes_nos", "banner_ad_click_times", "last_report_time" and
     * "statusBar". Case and separators are part of each value and must stay as written.
     */
    interface STAT {
        /** 额外信息 */
        String K_USERNAME = "username";                 // 用户名
        String KEYFROM = "keyfrom";                     // 请求的来源
        String APN = "apn";                             // 当前联网的接入点
        String DPI = "dpi";                             // 当前设备的dpi
        /**
         * This field hides the outer constant of the same name within STAT. From outside it is
         * written STAT.FIRST_INSTALL_VENDOR, and it yields "first_vendor" rather than
         * "first_install_vendor".
         */
        String FIRST_INSTALL_VENDOR = "first_vendor";
        String BUNDLE_VENDOR = "bundle_vendor";
        String CPU_ABI = "cpu_abi";
        String OS_ARCH = "os_arch";

        /** 公有的设备参数 */
        String NET = "net";                             // 当前使用网络
        String RESOLUTION = "resolution";               // 分辨率
        String LEVEL = "level";
        String SIZE = "size";                           // 卡存储大小
        String IMEI = "imei";                           // IMEI
        String PHONE_VERSION = "phoneVersion";          // 手机型号
        String MODEL = "model";

        String LOCATION = "location";                   // 地点
        String ERROR = "error";
        String MID = "mid";

        /** 统计开销时间 */
        String STAT_DURATION = "StatDuration";
        /**
         * "StartTime" and STAT_DURATION's "StatDuration" are separate literals; neither is derived
         * from the other.
         */
        String START_TIME = "StartTime";

        String DEVICE_TYPE = "DeviceType";
        String START_UP_TIMES = "StartUpTimes";  // 启动次数
        String CRASH_TIMES = "CrashTimes"; // 崩溃次数
        String NOTREPORT_CRASH_TIMES = "NotReportCrashTimes"; // 不上报崩溃次数
        String VIEW_TOTAL_TIMES = "ViewTotalTimes"; // 视图解析总次数
        String VIEW_LIST_TIMES = "ViewListTimes";  // 列表视图解析次数
        String VIEW_NOTE_TAB_TIMES = "ViewNoteTabTimes";  // 最近笔记视图解析次数
        String VIEW_NOTE_PIC_TIMES = "ViewNotePicTimes";  // 笔记内图片视图解析次数
        String VIEW_PIC_TIMES = "ViewPicTimes";  // 图片分组视图解析次数
        String VIEW_PDF_TIMES = "ViewPDFTimes";  // PDF分组视图解析次数
        String VIEW_ME_TIMES = "ViewMeTimes";  // 个人信息视图解析次数
        String VIEW_SETTINGS_TIMES = "ViewSettingsTimes";  // 程序设置视图解析次数
        String OPEN_COMMENTS_TIMES = "OpenCommentsTimes";  // 打开评论
        String VIEW_MY_SHARE_TIMES = "ViewMyShareTimes";  // 我的分享
        String UPDATE_REMINDER_AT_QUIT = "UpdateReminderAtQuit";  // 退出更新提醒
        String NEVER_REMIND_AT_QUIT = "NeverRemindAtQuit";  // 退出不提醒
        String UPDATE_REMINDER_AT_LAUNCH = "UpdateReminderAtLaunch";  // 启动更新提醒
        /**
         * Here, and in CLICK_ABOUT_TNOTE_TIMES and LONGIN_GUIDE_TIMES below, the constant name and
         * the value are spelled differently. Code uses the name, and the value
         * ("NeverRemindAtLaunch") follows the same form as NEVER_REMIND_AT_QUIT's.
         */
        String NEVER_ERMIND_AT_LAUNCH = "NeverRemindAtLaunch";  // 启动不提醒
        String VIEW_OTHER_ATTACH_PAGE_TIMES = "ViewOtherAttachPageTimes"; // 查看文件列表次数
        String VIEW_PHOTO_PAGE_TIMES = "ViewPhotoPageTimes";  // 图片列表次数
        String VIEW_MEDIA_PAGE_TIMES = "ViewMediaPageTimes";

        String CLICK_PRIVACY_OPTIONS_TIMES = "ClickPrivacyOptionsTimes";
        String CLICK_SWITCH_ACCOUNT_TIMES = "ClickSwitchAccountTimes";
        String CLICK_ABOUT_TNOTE_TIMES = "ClickAboutYNoteTimes";
        String CLICK_UPDATE_TIMES = "ClickUpdateTimes";
        String SETTINGS_VIEW_ACCOUNT_TIMES = "SettingsViewAccountTimes";

        String REMOTE_LOGOUT_TIMES = "RemoteLogoutTimes";
        String PRESS_UPDATE_AT_LAUNCH = "PressUpdateAtLaunch";  // 启动点击更新
        String PRESS_UPDATE_AT_QUIT = "PressUpdateAtQuit";  // 退出点击更新
        String SHOW_UPDATE_TIMES = "ShowUpdateTimes"; //升级提示的弹出次数

        String VIEW_JS_TIMES = "ViewJSTimes";
        String VIEW_HUB_TIMES = "ViewHubTimes";
        String LONGIN_GUIDE_TIMES = "LoginGuideTimes";
        String PRESS_LOGIN_FROM_GUIDE_TIMES = "PressLoginFromGuideTimes";
        String PRESS_LOGIN_ON_FIRSTPAGE_TIMES = "PressLoginOnFirstPageTimes";
        String PRESS_FOLLOW_WEIBO_TIMES = "PressFollowWeiboTimes";
        String LOGOUT_TIMES = "LogoutTimes";
        String SWITCH_ACCOUNT_TIMES = "SwitchAccountTimes";

        String VIEW_LATEST_TIMES = "ViewLatestTimes"; // 浏览最近笔记
        String VIEW_FILE_TIMES = "ViewFileTimes"; // 浏览文件
        String VIEW_ATTACH_TIMES = "ViewAttachTimes"; // 浏览附件
        String VIEW_NOTE_TIMES = "ViewNoteTimes"; // 浏览笔记
        String VIEW_ORI_PIC_TIMES = "ViewOriPicTimes"; // 浏览原图
        String VIEW_WEIBO_PIC_TIMES = "ViewWeiboPicTimes"; //浏览微博图片次数

        String READ_MODE_TIMES = "ReadModeTimes";
        String ICON_ALL_TIMES = "IconAllTimes";
        String ICON_NEW_TIMES = "IconNewTimes";
        String ICON_NOTEBOOK_TIMES = "IconNotebookTimes";
        String ICON_SYNC_TIMES = "IconSyncTimes";

        String VIEW_GROUP_TIMES = "ViewGroupTimes"; //查看群组次数
        String CLICK_NEW_GROUP_TIMES = "ClickNewGroupTimes"; //创建群组次数
        String CLICK_GROUP_TIMES = "ClickGroupTimes"; // 单个群组点击次数
        String CLICK_GROUP_HELP_TIMES = "ClickGroupHelpTimes"; //群组帮助
        String CLICK_GROUP_FILE_TIMES = "ClickGroupFileTimes"; //群组文件点击次数
        String CLICK_GROUP_NOTIFICATION_TIMES = "ClickGroupNotificationTimes"; //群公告点击次数
        String VIEW_MESSAGE_CENTER_PUSH_TIMES = "ViewMessageCenterPushTimes"; //消息中心页面打开次数
        String ENTER_MESSAGE_CENTER_TIMES = "EnterMessageCenterTimes";//内部消息中心点入页面的次数
        String RECEIVE_MESSAGE_CENTER_PUSH_TIMES = "ReceiveMessageCenterPushTimes";//消息中心收到推送的次数

        /**
         * The two NOS counters use lower-case, suffix-style values ("uploadtimes_nos",
         * "successtimes_nos") rather than the CamelCase around them, and must be matched exactly.
         */
        String NOS_UPLOAD_TIMES = "uploadtimes_nos";
        String NOS_UPLOAD_SUCC_TIMES = "successtimes_nos";

        /** 笔记 */
        String NOTE_SYNC_TIMES = "NoteSycTimes";  // 笔记同步次数
        String NOTE_SYNCSUC_TIMES = "NoteSycSucTimes";  // 笔记同步成功次数
        String NOTE_SYNCSUC_PER = "SyncSuccessPer";     //笔记同步成功率
        String PULLDOWN_SYNC_TIMES = "PullDownSyncTimes"; //下拉同步次数
        String SHARE_CLEAR_TIMES = "ShareClearTimes";   //清空分享记录次数
        String NOTE_LIFE_TIMES = "NotelifeTimes";//笔记生命周期（创建到第一次同步成功）
        String NOTE_DEFAULT_SVR_NOTEBOOK_NOT_EXIST = "default_svr_nb_not_exit";// 笔记默认的服务器笔记本不存在

        /** 登录 */
        String LOGIN_STATUS = "LoginStatus";
        /**
         * STAT.LOGIN ("login") and LOGIN_STATUS ("LoginStatus") are distinct keys. STAT.LOGIN
         * carries the same text as HANG_YAN_STAT.LOGIN.
         */
        String LOGIN = "login";

        /**
         * The value is just "bg", which shares no text with BACKGROUND_TIMES ("BackgroundTimes")
         * further down, so the two cannot collide.
         */
        String BACK_GROUND = "bg";
        String REDO_TIMES = "RedoTimes"; // 重做次数
        String UNDO_TIMES = "UndoTimes"; // undo次数
        String BOLD_TIMES = "BoldTimes"; /** 加粗 */
        String ITALICS_TIMES = "ItalicsTimes"; /** 斜体 */
        String UNDERLINE_TIMES = "UnderlineTimes"; /** 下划线 */
        String STRIKEOUT_TIMES = "StrikeoutTimes"; /** 删除线 */
        String HIGHT_LIGHT_TIMES = "HightLightTimes"; /** 高亮 */
        String LEFT_ALIGNED_TIMES = "LeftAlignedTimes"; /** 左对齐 */
        String CENTER_ALIGNED_TIMES = "CenterAlignedTimes"; /** 居中对齐 */
        String RIGHT_ALIGNED_TIMES = "RightAlignedTimes"; /** 右对齐 */
        String LEFT_INDENT_TIMES = "LeftIndentTimes"; /** 减少缩进 */
        String RIGHT_INDENT_TIMES = "RightIndentTimes"; /** 增加缩进 */
        /**
         * The value "machine" has no text in common with the constant name. HANDWRITE_MODE_FINE
         * and HANDWRITE_MODE_BAD below use their own values ("FineNWrite", "BadNWrite") rather
         * than extending this one.
         */
        String HANDWRITE_MODE = "machine";  //手写板

        /** 我的分享统计*/
        String ADD_COMMENTS_TIMES = "AddCommentsTimes";         /** 添加评论的数量*/
        String CHANGE_FOLDER_TIMES = "ChangeFolderTimes";       /** 移动文件夹/文件数量 */
        String DELETE_FOLDER_TIMES = "DeleteFolderTimes";       /** 删除文件夹/文件数量 */
        /**
         * VIEW_ACCOUNT_TIMES ("ViewAccountTimes") and SETTINGS_VIEW_ACCOUNT_TIMES
         * ("SettingsViewAccountTimes") are separate keys. A suffix match on "ViewAccountTimes"
         * would hit both.
         */
        String VIEW_ACCOUNT_TIMES = "ViewAccountTimes";         /** 浏览帐号数量*/
        String VIEW_FILE_AND_PIC_TIMES = "ViewFileAndPicTimes"; /** 预览文件和图片数量*/
        String SAVE_PHOTO_TIMES = "SavePhotoTimes";             /** 保存图片的数量*/
        String SEARCH_TIMES = "SearchTimes";                    /** 点击搜索的数量*/
        String VIEW_FILE_FROM_TAG_TIMES = "ViewFileFromTagTimes"; /** 标签列表浏览文件的次数*/
        String VIEW_NOTE_FROM_MEDIA_PAGE_TIMES = "ViewNoteFromMediaPageTimes";
        String VIEW_NOTE_FROM_PHOTO_PAGE_TIMES = "ViewNoteFromPhotoPageTimes";
        String VIEW_NOTE_FROM_OTHER_ATTACH_PAGE_TIMES = "ViewNoteFromOtherAttachPageTimes";
        String HANDWRITE_MODE_FINE = "FineNWrite";  //精细模式手写
        String HANDWRITE_MODE_BAD = "BadNWrite";   //快速模式手写
        String VIEW_NOTE_FROM_HOME_PAGE_TIMES = "ViewNoteFromHomepageTimes";
        String SAVE_MY_SHARE_TIMES = "SaveMyShareTimes";
        String SHARE_FILE_TIMES = "ShareFileTimes";
        String SHARE_FOLDER_TIMES = "ShareFolderTimes";
        String FAV_FILE_TIMES = "FavFileTimes"; //收藏文件/文件夹
        String FAV_MY_SHARE_TIMES = "FavMyShareTimes"; //收藏他人分享
        String EDIT_MY_SHARE_TIMES = "EditMyShareTimes"; //编辑我的分享
        String DELETE_MY_SHARE_TIMES = "DeleteMyShareTimes";//删除我的分享
        String DELETE_FILE_TIMES = "DeleteFileTimes";
        String FAVORITE_FILE_NUM = "FavoriteFileNum";
        String VIEW_SUMMARY_STATUS = "ViewSummaryStatus";
        String SAVE_PHOTO_ATHUB_TIMES = "SavePhotoAtHubTimes";
        String OPEN_MEDIA_TIMES = "OpenMediaTimes";
        String OPEN_OTHER_ATTACH_TIMES = "OpenOtherAttachTimes";

        /** 分享 */
        String WEIBO_SHARE_TIMES = "WeiboShareTimes";
        String WEIBO_SHARE_SUCCESS_TIMES = "WeiboShareSuccessTimes";
        String WECHAT_SHARE_TIMES = "WeChatShareTimes";
        String WECHAT_SHARE_SUCCESS_TIMES = "WeChatShareSuccessTimes";
        String WECHAT_MOMENTS_SHARE_TIMES = "WeChatMomentsShareTimes";
        String TWO_DIMENSION_CODE_SHARE_TIMES = "TwoDimensionCodeShareTimes";
        String COPY_URL_TIMES = "CopyURLTimes";
        String COPY_URL_ADD_NOTE_TIMES = "CopyURLAddNoteTimes";
        String PIC_SHARE_TO_WEIBO_TIMES = "PicShareToWeiboTimes";
        String PIC_SHARE_TO_WE_CHAT_MOMENTS_TIMES = "PicShareToWeChatMomentsTimes";
        String NETEASE_NEWS_BUNDLE_TIMES = "NeteasenewsBundleTimes";
        String SHOW_NETEASE_NEWS_BUNDLE_TIMES = "ShowNeteasenewsBundleTimes";
        String START_FROM_WECHAT_TIMES = "StartfromWeChatTimes";
        String MY_SHARE_CLICK_UPDATE_TIMES = "MyShareClickUpdateTimes";
        String MY_SHARE_SHOW_UPDATE_TIMES = "MyShareShowUpdateTimes";
        String MY_SHARE_FILE_HISTORY_TIMES = "MyShareFileHistoryTimes";
        String MY_FILE_HISTORY_TIMES = "MyFileHistoryTimes";
        String MY_SHARE_ADD_COMMENTS_TIMES = "MyShareAddCommentsTimes";
        String MY_SHARE_OPEN_COMMENTS_TIMES = "MyShareOpenCommentsTimes";
        String ADD_FOLDER_TIMES = "AddFolderTimes";
        String ADD_FILE_TIMES = "AddFileTimes";
        String SHARE_LINK_ADD_MY_SHARE_TIMES = "SharelinksAddMyShareTimes";
        String SENDTO_HOMEPAGE_TIMES = "SendToHomepageTimes";

        String HUB_CAMERA_TIMES = "HubCameraTimes";
        String HUB_UPLOAD_TIMES = "HubUploadTimes";
        String HUB_DELETE_TIMES = "HubDeleteTimes";
        String HUB_MOREINFO_TIMES = "HubMoreInfoTimes";
        String TAG_STATUS = "TagStatus";

        String DEFAULT_ALBUM_STATUS = "DefaultAlbumStatus";
        String HUB_HELP_TIMES = "HubHelpTimes";
        String HUB_STATUS = "HubStatus";
        String VIEW_SLIDE_BAR_TIMES = "ViewSidebarTimes";
        String HOME_PAGE_ADD_NOTE_TIMES = "HomepageAddNoteTimes";

        String VIP_TIMES = "VipTimes";
        /**
         * The ASR_ counters have values starting with "ASR", but HOME_PAGE_ASR_CREATE_NOTE_TIMES
         * and PLUS_ASR_CREATE_NOTE_TIMES further down start with "HomePage" and "Plus". A prefix
         * match on "ASR" therefore misses those two.
         */
        String ASR_RECORD_TIMES = "ASRRecordTimes";
        String VIP_BACKGROUND_TIMES = "VIPBackgroundTimes";
        String ASR_STOP_RECORD_TIMES = "ASRStopRecordTimes";
        String ASR_START_PLAY_TIMES = "ASRStartPlayTimes";
        String ASR_STOP_PLAY_TIMES = "ASRStopPlayTimes";
        String ASR_OPEN_NOTE_TIMES = "ASROpenNoteTimes";
        String ASR_EDIT_CONTENT_TIMES = "ASREditContentTimes";
        String ASR_PAUSE_RECORD_TIMES = "ASRPauseRecordTimes";
        String ASR_CREATE_NOTE_TIMES = "ASRCreateNoteTimes";
        String WEB_CLIP_NOTE_TIMES = "WebClipNoteTimes";  //webclip生成笔记次数


        String EDIT_NOTE_TIMES = "EditNoteTimes";
        String NOTE_DETAIL_TIMES = "NoteDetailTimes";

        /**
         * TOTAL_ and LATEST_ pairs differ only in their first word, for example
         * "TotalViewNoteTimes" versus "LatestViewNoteTimes", so each pair holds two separate
         * counts.
         */
        String TOTAL_VIEW_NOTE_TIMES = "TotalViewNoteTimes";
        String TOTAL_TEXT_NOTE_TIMES = "TotalTextNoteTimes";

        String TOTAL_VIEW_FILE_AND_PIC_TIMES = "TotalViewFileAndPicTimes";
        String ORDER_TYPE = "OrderType";
        String SCAN_PIC_TIMES = "ScanPicTimes";
        String EDIT_MARKDOWN_TIMES = "EditMarkdownTimes";
        String HUB_WIFI_STATUS = "HubWifiStatus";

        String LATEST_VIEW_NOTE_TIMES = "LatestViewNoteTimes";
        String LATEST_TEXT_NOTE_TIMES = "LatestTextNoteTimes";

        String LATEST_VIEW_FILE_AND_PIC_TIMES = "LatestViewFileAndPicTimes";
        String NPS_SUBMIT_TIMES = "NpsSubmitTimes";

        String HISTORY_VIP_TIMES = "HistoryVIPTimes";
        String HISTORY_REEDITE_TIMES = "HistoryReeditTimes";
        String SCREEN_VIP_TIMES = "ScreenVIPTimes";
        String SCREEN_AD_CLICK_TIMES = "ScreenAdClickTimes";
        String SCREEN_AD_SHARE_TIMES = "ScreenAdShareTimes";
        String SCREEN_AD_TIMES = "ScreenAdTimes";
        String SCREEN_AD_CLOSE_TIMES = "ScreenAdCloseTimes";
        /**
         * This constant is named in CamelCase with exactly its value's text, unlike the upper-case
         * names around it. Callers write STAT.EnterNoteMessageTimes.
         */
        String EnterNoteMessageTimes = "EnterNoteMessageTimes";
        /**
         * The banner counters use snake_case values, while the co_banner ones mix styles.
         * CO_BANNER_AD_SHARE_TIMES is "co_banner_ShareTimes", which does not match the snake_case
         * form of its neighbours.
         */
        String BANNER_AD_CLICK_TIMES = "banner_ad_click_times";
        String BANNER_AD_CLOSE_TIMES = "banner_ad_close_times";

        String CONTENT_COPY_TIMES = "ContentCopyTimes";
        String COOPERATE_SHARE_TIMES = "CooperateShareTimes";
        String CO_BANNER_AD_CLICK_TIMES = "co_banner_ad_click_times";
        String CO_BANNER_AD_CLOSE_TIMES = "co_banner_ad_close_times";
        String CO_BANNER_AD_SHARE_TIMES = "co_banner_ShareTimes";

        String OPEN_FILE_PASSWORD_TIMES = "OpenFilePasswordTimes";
        String OPEN_FOLDER_PASSWORD_TIMES = "OpenFolderPasswordTimes";
        String PASS_CODE_STATUS = "PassCodeStatus";
        String DISORDER_LIST_TIMES = "DisOrderListTimes";
        String ORDER_LIST_TIMES = "OrderListTimes";

        String APP_ADD_TIMES = "AppAddTimes";
        String APP_LIST_TIMES = "AppListTimes";
        String APP_CLICK_TIMES = "AppClickTimes";

        String SINGLE_PHOTO_TIMES = "SinglePhotoTimes";
        String MULTI_PHOTO_TIMES = "MultiPhotoTimes";

        String UPLOAD_PHOTO_TIMES = "UploadPhotoTimes";
        String SINGLE_BOX_STATUS = "SingleBoxStatus";

        String STATUS_BAR_STATUS = "StatusBarStatus";
        String ENTER_TODO_LIST_AT_EDITOR_TIMES = "EnterTodoListAtEditorTimes";
        String ADD_TODO_LIST_TIMES = "AddTodoListTimes";
        String ADD_TODO_AT_LIST_TIMES = "AddTodoAtListTimes";

        String EDIT_TODO_LIST_TIMES = "EditTodoListTimes";
        String DELETE_TODO_TIMES = "DeleteTodoTimes";
        String EDIT_TODO_FROM_VIEW_TIMES = "EditTodoFromViewTimes";
        String SEND_TO_ADD_TIMES = "SendToAddTimes";
        String RENAME_FOLDER_TIMES = "RenameFolderTimes";
        String MOVE_FOLDER_TIMES = "MoveFolderTimes";
        String TagNum = "TagNum";
        String SEND_NOTE_TO_ADD_TIMES = "SendNoteToAddTimes";
        String SEND_FILE_TO_ADD_TIMES = "SendFileToAddTimes";
        String TODO_LIST_STATUS = "TodoListStatus";
        String VIEW_ALL_FILE_TIMES = "ViewAllFileTimes";
        String AUDIO_NOTE_TIMES = "AudioNoteTimes";

        /** 照片处理 */
        String ADD_PHOTO_TIMES = "AddPhotoTimes";
        String ASR_DETACH_RECORD_TIMES = "ASRDetachRecordTimes";
        String ASR_APPEND_RECORD_TIMES = "ASRAppendRecordTimes";
        String ASR_EXPORT_TIMES = "ASRExportTimes";
        String ASR_LEFT_CONTROL_TIMES = "ASRLeftControlTimes";
        String PLUS_ASR_CREATE_NOTE_TIMES = "PlusASRCreateNoteTimes";

        String QZONE_SHARE_TIMES = "QzoneShareTimes";
        String QQ_SHARE_TIMES = "QQShareTimes";
        String ADD_SCAN_TIMES = "AddScanTimes";
        String ADD_TODO_TIMES = "AddTodoTimes";

        String CHANGE_NICK_NAME_TIMES = "ChangeNickNameTimes";
        String CHANGE_GENDER_TIMES = "ChangeGenderTimes";
        String CHANGE_INTRODUCTION_TIMES = "ChangeIntroductionTimes";

        /** 流量统计*/
        String LOG_RECORDER_YEAR_PACK_TIMES = "YearPackTimes";
        String LOG_RECORDER_MONTH_PACK_TIMES = "MonthPackTimes";
        String LOG_RECORDER_MSG_REVEIVE_STATUS = "MsgReveiveStatus";

        String HAND_WRITE_TIMES = "HandWriteTimes";   // 使用手写功能次数
        String MARKDOWN_TIMES = "MarkdownTimes";

        // 记录上次上报的时间戳
        String LAST_REPORT_TIME = "last_report_time";
        String NEW_MACHINE_REMIND_STATUS = "NewMachineRemindStatus";
        String AUTO_SYNC_STATUS = "AutoSyncStatus";
        String WIFI_SYNC_STATUS = "WifiSyncStatus";
        String OFFLINE_WIFI_STATUS = "OfflineWiFiStatus";
        /**
         * The value "AccessWithHttpTimes" does not contain "Forced", so searching the values for
         * the constant's wording finds nothing.
         */
        String FORCED_REQUEST_WITH_HTTP_TIMES = "AccessWithHttpTimes";

        /**
         * The value is the singular "ActivityTime". As elsewhere, it is the value that identifies
         * the entry, not the plural in the name.
         */
        String ACTIVITY_TIMES = "ActivityTime";
        String ADD_CAMERA_TIMES = "AddCameraTimes";
        String ADD_NOTEBOOK_TIMES = "AddNotebookTimes";
        String ADD_NOTE_TIMES = "AddNoteTimes";
        String ADD_UPLOAD_FILE_TIMES = "AddUploadFileTimes";
        String ALI_PAY_TIMES = "AliPayTimes";
        String ATTACH_CENTER_STATUS = "AttachCenterStatus";
        String AddTagThroughListTimes = "AddTagThroughListTimes";
        String AddTagThroughNoteTimes = "AddTagThroughNoteTimes";
        String BACKGROUND_TIMES = "BackgroundTimes";
        String BANNER_SHARE_TIMES = "BannerShareTimes";
        String CHANGE_COLOR_TIMES = "ChangeColorTimes";
        String CHANGE_DISTRICT_TIMES = "ChangeDistrictTimes";
        String CHANGE_HEAD_PIC_TIMES = "ChangeHeadPicTimes";
        String CHANGE_SIZE_TIMES = "ChangeSizeTimes";
        String CHECK_UPDATE_TIMES = "CheckUpdateTimes";
        String CLEAR_CACHE_TIMES = "ClearCacheTimes";
        String CLEAR_SEARCH_HISTORY_TIMES = "ClearSearchHistoryTimes";
        String CLICK_CREATE_TIMES = "ClickCreateTimes";
        String CLICK_NOTE_OPTIONS_TIMES = "ClickNoteOptionsTimes";
        String DELETE_NOTEBOOK_TIMES = "DeleteNotebookTimes";
        String DELETE_PHOTO_TIMES = "DeletePhotoTimes";
        String EDIT_TODO_TIMES = "EditTodoTimes";
        String ENTER_ATTACH_CENTER_TIMES = "EnterAttachCenterTimes";
        /**
         * "statusBar" starts in lower case. A case-sensitive prefix match on "StatusBar" picks up
         * STATUS_BAR_STATUS and the three StatusBar counters further down, but not this key.
         */
        String ENTRY_STATUS_BAR = "statusBar";

        /** 扩容 */
        String EXPANSION_FROM_ATTACH = "ExpansionFromAttach";
        /**
         * All EXPANSION_FROM_ values share the prefix "ExpansionFrom". The page and pay keys that
         * follow start with "ExpansionPage" and "ExpansionPay" instead.
         */
        String EXPANSION_FROM_RENEW = "ExpansionFromRenew";
        String EXPANSION_FROM_SPACE = "ExpansionFromSpace";
        String EXPANSION_FROM_SWITHCH = "ExpansionFromSwithch";
        String EXPANSION_FROM_TRANSIT = "ExpansionFromTransit";
        String EXPANSION_FROM_VIP = "ExpansionFromVIP";
        String EXPANSION_PAGE_TIMES = "ExpansionPageTimes";
        String EXPANSION_PAY_STATUS = "ExpansionPayStatus";
        String EXPANSION_PAY_TIMES = "ExpansionPayTimes";

        String EnterMoreAtAddTodoTimes = "EnterMoreAtAddTodoTimes";
        String EnterTagPageTimes = "EnterTagPageTimes";
        String GET_ATTACH_TIMES = "GetAttachTimes";
        String GROUP_MSG_SETTINGS_STATUS = "GroupMsgSettingsStatus";
        String HOME_PAGE_ASR_CREATE_NOTE_TIMES = "HomePageASRCreateNoteTimes";
        String HOME_SCAN_TIMES = "HomeScanTimes";
        String HubDownloadData = "HubDownloadData";
        String HubUploadData = "HubUploadData";

        /** Markdown 编辑 */
        String MD_BOLD_TIMES = "MdBoldTimes";
        /**
         * The MD_ counters share the value prefix "Md". MARKDOWN_TIMES, EDIT_MARKDOWN_TIMES and
         * VIEW_MARKDOWN_TIMES spell the word out, so a prefix match on "Md" selects only the MD_
         * constants.
         */
        String MD_DISORDERED_LIST_TIMES = "MdDisorderedListTimes";
        String MD_HEADER_TIMES = "MdHeaderTimes";
        String MD_HORIZONTAL_RULE_TIMES = "MdHorizontalRuleTimes";
        String MD_LINK_TIMES = "MdLinkTimes";
        String MD_QUOTE_TIMES = "MdQuoteTimes";

        String MORE_SHARE_TIMES = "MoreShareTimes";
        String MOVE_FILE_TIMES = "MoveFileTimes";
        String MULTI_ACCOUNT_STATUS = "MultiAccountStatus";
        String NOTIFICATION_CENTER_OPEN = "NotificationCenterOpen";
        String OFFLINE_NUM = "OfflineNum";
        String OFFLINE_SUCCESS_NUM = "OfflineSuccessNum";
        String OFFLINE_SUCCESS_PER = "OfflineSuccessPer";
        String OPEN_OFFLINE_TIMES = "OpenOfflineTimes";
        String OPEN_ON_THIRD_TIMES = "OpenOnThirdTimes";
        String PIC_SHARE_TIMES = "PicShareTimes";
        String PIC_SHARE_TO_WE_CHAT_TIMES = "PicShareToWeChatTimes";
        String PRIVATE_CHAT_SHARE_TIMES = "PrivateChatShareTimes";
        /**
         * These two values begin with "Hy" ("HyPushBindTimes", "HyPushBindFailedTimes"), which the
         * constant names lack.
         */
        String PUSH_BIND_FAILED_TIMES = "HyPushBindFailedTimes";
        String PUSH_BIND_TIMES = "HyPushBindTimes";
        String RECORD_TIMES = "RecordTimes";
        String REFRESH_FILE_FILE = "RefreshFileFile";
        String REMOTE_DELETE_TIMES = "RemoteDeleteTimes";
        String RENAME_FILE_FILE = "RenameFileFile";
        String RENAME_NOTEBOOK_TIMES = "RenameNotebookTimes";
        String ReceiveNoteMessageTimes = "ReceiveNoteMessageTimes";
        String ReceivePushTimes = "ReceivePushTimes";
        String SCAN_CORRECT_TIMES = "ScanCorrectTimes";
        String SCAN_EDIT_TIMES = "ScanEditTimes";
        String SCAN_ROTATE_TIMES = "ScanRotateTimes";
        String SEARCH_HISTORY_TIMES = "SearchHistoryTimes";
        String SEARCH_NOTE_TIMES = "SearchNoteTimes";
        String SHARE_MY_SHARE_TIMES = "ShareMyShareTimes";
        String STOP_SYNC_TIMES = "StopSyncTimes";
        String SWITCH_TO_NOTE_BOOK_TIMES = "SwitchToNotebookTimes";
        String StatusBarAddNoteTimes = "StatusBarAddNoteTimes";
        String StatusBarLaunchNoteTimes = "StatusBarLaunchNoteTimes";
        String StatusBarSettingTimes = "StatusBarSettingTimes";
        String TEXT_NOTE_TIMES = "TextNoteTimes";
        String TOTAL_RECORD_TIME = "TotalRecordTime";
        String USE_NEW_EDITOR_PER = "UseNewEditorPer";
        String USE_NEW_EDITOR_TIMES = "UseNewEditorTimes";
        String USE_OLD_EDITOR_TIMES = "UseOldEditorTimes";
        /**
         * STAT.VENDOR is the bare "vendor", distinct from BUNDLE_VENDOR ("bundle_vendor") and
         * STAT.FIRST_INSTALL_VENDOR ("first_vendor"). A suffix match on "vendor" would hit all
         * three.
         */
        String VENDOR = "vendor";
        String VIEW_MARKDOWN_TIMES = "ViewMarkdownTimes";
        String ViewPushTimes = "ViewPushTimes";
        String WEB_REMIND_STATUS = "WebRemindStatus";
        String WECHAT_PAY_TIMES = "WechatPayTimes";
        String WIDGET_ADD_TIMES = "WidgetAddTimes";
        /**
         * The constants from here to the end have a leading "s" in their names that their values
         * drop; sSignTimes, for example, is "SignTimes".
         */
        String sDownloadSdkAppNum = "DownloadSdkAppNum";
        String sEnterFavoriteNoteTimes = "EnterFavoriteNoteTimes";
        String sFontStatus = "FontStatus";
        String sHomeCameraNoteTimes = "HomeCameraNoteTimes";
        String sHomePhotoNoteTimes = "HomePhotoNoteTimes";
        String sHomeShortcutStatus = "HomeShortcutStatus";
        String sHomeTextNoteTimes = "HomeTextNoteTimes";
        String sPassWordStatus = "PassWordStatus";
        /**
         * "SdkAppNum" is a suffix of sDownloadSdkAppNum's "DownloadSdkAppNum". An endsWith check
         * on "SdkAppNum" matches both keys.
         */
        String sSdkAppNum = "SdkAppNum";
        String sSdkNoteTimes = "SdkNoteTimes";
        /**
         * Nothing in this file enumerates or counts the STAT constants, so a key added after this
         * one needs only a new literal that differs from every existing value.
         */
        String sSignTimes = "SignTimes";
    }
}
