/*
 * Gathers the fixed string keys for statistics log events into one holder that has no state and no
 * behavior, so every key is spelled in a single place. The class is final and has only a private
 * constructor, so it is used purely through its static fields. Each field is a static final String
 * set from a literal, which makes it a compile-time constant that Java copies into every class
 * that reads it. Changing a value therefore changes the key only in classes compiled after the
 * edit, while renaming a field leaves the logged text untouched.
 */
package com.youdao.note.log;

/**
 * 统计日志关键字
 */
public final class LogConsts {

    /**
     * Private and empty, so no instance can be made from outside; all access goes through the
     * static fields.
     */
    private LogConsts() {}

    /**
     * Keys are compared as exact, case-sensitive text, so each value must be kept letter for
     * letter; "HistoryVIP" and "Vip" further down are different keys even though both contain the
     * same letters.
     */
    public static final String HISTORY_VIP = "HistoryVIP";
    /**
     * The value carries a "Times" suffix that the field name lacks, so anything matching on the
     * logged text must look for "AudioNoteTimes", not "AudioNote".
     */
    public static final String AUDIO_NOTE = "AudioNoteTimes";
    public static final String TOTAL_VIEW_NOTE = "TotalViewNote";
    public static final String TOTAL_VIEW_FILE_AND_PIC = "TotalViewFileAndPic";
    public static final String VIEW_MY_SHARE = "ViewMyShare";
    public static final String SAVE_MY_SHARE = "SaveMyShare";
    public static final String FAV_MY_SHARE = "FavMyShare";
    public static final String EDIT_MY_SHARE = "EditMyShare";
    /**
     * "EditMarkdown" is a separate key from "ViewMarkdown" and from the plain "Markdown" key
     * further down, so the three are counted apart.
     */
    public static final String EDIT_MARKDOWN = "EditMarkdown";
    public static final String SHARE_MY_SHARE = "ShareMyShare";
    public static final String DELETE_MY_SHARE = "DeleteMyShare";
    /**
     * Like AUDIO_NOTE, the value ends in "Times" while the field name does not; the other Md keys
     * below have no such suffix.
     */
    public static final String MD_QUOTE = "MdQuoteTimes";
    public static final String MD_BOLD = "MdBold";
    /**
     * The value here is "MdDisorderedList", while DISORDER_LIST further down holds "DisOrderList",
     * with different casing and no "Md" prefix, so the two never match each other.
     */
    public static final String MD_DISORDERED_LIST = "MdDisorderedList";
    public static final String MD_HEADER = "MdHeader";
    public static final String MD_HORIZONTAL_RULE = "MdHorizontalRule";
    public static final String MD_LINK = "MdLink";

    public static final String SINGLE_PHOTO = "SinglePhoto";
    public static final String TWO_DIMENSION_CODE_SHARE = "TwoDimensionCodeShare";
    public static final String CO_BANNER_SHARE = "CoBannerShare";
    public static final String SCREEN_AD = "ScreenAd";
    public static final String SCREEN_AD_CLICK = "ScreenAdClick";
    public static final String SCREEN_AD_CLOSE = "ScreenAdClose";
    public static final String SCREEN_AD_SHARE = "ScreenAdShare";
    public static final String BANNER_AD_CLICK = "BannerAdClick";
    public static final String BANNER_AD_CLOSE = "BannerAdClose";
    public static final String CO_BANNER_AD_CLICK = "CoBannerAdClick";
    public static final String CO_BANNER_AD_CLOSE = "CoBannerAdClose";
    /**
     * MULTI_PHOTO and SINGLE_PHOTO above form a pair of distinct keys; swapping their values would
     * swap the two counts.
     */
    public static final String MULTI_PHOTO = "MultiPhoto";
    public static final String VIP_BACKGROUND = "VIPBackground";
    public static final String PRIVATE_CHAT_SHARE = "PrivateChatShare";
    public static final String PIC_SHARE_TO_WEIBO = "PicShareToWeibo";
    public static final String PIC_SHARE_TO_WE_CHAT = "PicShareToWeChat";
    public static final String PIC_SHARE_TO_WE_CHAT_MOMENTS = "PicShareToWeChatMoments";
    /**
     * The lowercase "f" in "StartfromWeChat" is part of the key and differs from the field name's
     * word split, so text searches must use the value exactly as written.
     */
    public static final String STARTFROM_WE_CHAT = "StartfromWeChat";
    public static final String PIC_SHARE = "PicShare";
    public static final String ACTIVE = "Active";
    public static final String VIEW_NOTE_TAB = "ViewNoteTab";
    public static final String HOME_PAGE_ASR_CREATE_NOTE = "HomePageASRCreateNote";
    public static final String PLUS_ASR_CREATE_NOTE= "PlusASRCreateNote";
    public static final String ASR_RECORD = "ASRRecord";
    /**
     * The field name and the value differ in wording: the key written out is "AccessWithHttp", so
     * grepping for the field name will not find logged entries.
     */
    public static final String FORCED_REQUEST_WITH_HTTP = "AccessWithHttp";
    public static final String ASR_APPEND_RECORD = "ASRAppendRecord";
    public static final String ASR_PAUSE_RECORD = "ASRPauseRecord";
    public static final String ASR_STOP_RECORD = "ASRStopRecord";
    public static final String ASR_CREATE_NOTE = "ASRCreateNote";
    public static final String ASR_EXPORT = "ASRExport";
    public static final String ASR_EDIT_CONTENT = "ASREditContent";
    public static final String ASR_START_PLAY = "ASRStartPlay";
    public static final String ASR_STOP_PLAY = "ASRStopPlay";
    public static final String ASR_DETACH_RECORD = "ASRDetachRecord";
    public static final String ASR_OPEN_NOTE = "ASROpenNote";
    /**
     * ASR_LEFT_CONTROL closes the run of ASR-prefixed keys; each keeps the upper-case "ASR" prefix
     * in its value, which matters for case-sensitive prefix filters.
     */
    public static final String ASR_LEFT_CONTROL = "ASRLeftControl";

    public static final String BACKGROUND = "Background";
    public static final String HANDWRITE = "HandWrite";
    public static final String ADD_SCAN = "AddScan";
    public static final String ADD_PHOTO = "AddPhoto";
    public static final String ADD_CAMERA = "AddCamera";
    public static final String ADD_NOTE = "AddNote";

    /**
     * FAVORITE_FILE_NUM carries "Num" in both name and value, unlike the action keys that follow,
     * which are plain verb-object pairs such as "GetAttach".
     */
    public static final String FAVORITE_FILE_NUM = "FavoriteFileNum";
    public static final String GET_ATTACH = "GetAttach";
    public static final String VIEW_ATTACH = "ViewAttach";
    public static final String VIEW_FILE = "ViewFile";
    public static final String VIEW_ALL_FILE = "ViewAllFile";
    public static final String VIEW_FILE_FROM_TAG = "ViewFileFromTag";
    public static final String VIEW_ME = "ViewMe";
    public static final String VIEW_ACCOUNT = "ViewAccount";
    public static final String VIEW_MARKDOWN = "ViewMarkdown";
    public static final String VIEW_JS = "ViewJS";
    public static final String VIEW_PIC = "ViewPic";
    public static final String VIEW_TOTAL = "ViewTotal";
    public static final String ADD_COMMENTS = "AddComments";
    public static final String OPEN_COMMENTS = "OpenComments";
    public static final String ADD_FILE = "AddFile";
    public static final String RENAME_FILE = "RenameFile";
    public static final String ADD_FOLDER = "AddFolder";
    public static final String RENAME_FOLDER = "RenameFolder";
    public static final String EDIT_NOTE = "EditNote";
    public static final String MOVE_FILE = "MoveFile";
    public static final String MOVE_FOLDER = "MoveFolder";
    public static final String DELETE_FILE = "DeleteFile";
    public static final String DELETE_FOLDER = "DeleteFolder";
    public static final String COPY_URL = "CopyURL";
    /**
     * "CopyURLAddNote" begins with the text of COPY_URL, so a prefix match on "CopyURL" would
     * catch both keys; an exact comparison keeps them apart.
     */
    public static final String COPY_URL_ADD_NOTE = "CopyURLAddNote";
    public static final String SEND_TO_ADD = "SendToAdd";
    /**
     * SEND_NOTE_TO_ADD and SEND_FILE_TO_ADD share their wording with SEND_TO_ADD above; only exact
     * matching separates the three.
     */
    public static final String SEND_NOTE_TO_ADD = "SendNoteToAdd";
    public static final String SEND_FILE_TO_ADD = "SendFileToAdd";
    public static final String SHARE_FILE = "ShareFile";
    public static final String SHARE_FOLDER = "ShareFolder";
    public static final String FAV_FILE = "FavFile";
    public static final String VIEW_LATEST = "ViewLatest";
    public static final String VIEW_NOTE_FROM_HOMEPAGE = "ViewNoteFromHomepage";

    public static final String WEB_CLIP_NOTE = "WebClipNote";
    public static final String LATEST_TEXT_NOTE = "LatestTextNote";
    public static final String TOTAL_TEXT_NOTE = "TotalTextNote";
    public static final String VIEW_FILE_AND_PIC = "ViewFileAndPic";
    public static final String READ_MODE = "ReadMode";
    /**
     * The LATEST_ and TOTAL_ variants of the view keys are separate strings from
     * VIEW_FILE_AND_PIC, so each is logged and counted on its own.
     */
    public static final String LATEST_VIEW_FILE_AND_PIC = "LatestViewFileAndPic";
    public static final String LATEST_VIEW_NOTE = "LatestViewNote";
    public static final String VIEW_ORI_PIC = "ViewOriPic";
    public static final String VIEW_NOTE_PIC = "ViewNotePic";

    //user security
    public static final String OPEN_FOLDER_PASSWORD = "OpenFolderPassword";
    /**
     * OPEN_FILE_PASSWORD follows OPEN_FOLDER_PASSWORD; the two differ only in "File" versus
     * "Folder".
     */
    public static final String OPEN_FILE_PASSWORD = "OpenFilePassword";

    //user behavior
    public static final String VIEW_SETTINGS = "ViewSettings";
    /**
     * "Sign" is a short key; it is distinct from "Login" and "Logout" defined later.
     */
    public static final String SIGN = "Sign";
    public static final String SEARCH = "Search";

    /**
     * RECEIVE_ and VIEW_MESSAGE_CENTER_PUSH pair with ENTER_MESSAGE_CENTER further down; all three
     * are separate keys.
     */
    public static final String RECEIVE_MESSAGE_CENTER_PUSH = "ReceiveMessageCenterPush";
    public static final String VIEW_MESSAGE_CENTER_PUSH = "ViewMessageCenterPush";
    //note operation
    public static final String OPEN_ON_THIRD = "OpenOnThird";

    /**
     * The value "SharelinksAddMyShare" has a lowercase "l" and no underscore split matching the
     * field name SHARE_LINK_ADD_MY_SHARE, so match on the value as written.
     */
    public static final String COOPERATE_SHARE = "CooperateShare";
    public static final String SHARE_LINK_ADD_MY_SHARE = "SharelinksAddMyShare";
    public static final String SHOW_NETEASE_NEWS_BUNDLE = "ShowNeteasenewsBundle";
    public static final String NETEASE_NEWS_BUNDLE = "NeteasenewsBundle";


    public static final String VIEW_GROUP = "ViewGroup";
    public static final String CLICK_GROUP = "ClickGroup";
    public static final String CLICK_CREATE = "ClickCreate";
    /**
     * Both the field name and the value end in "Grou"; the key is exactly "ClickNewGrou" and must
     * stay so for existing entries to keep matching.
     */
    public static final String CLICK_NEW_GROU = "ClickNewGrou";
    public static final String CLICK_GROUP_FILE = "ClickGroupFile";
    public static final String CLICK_GROUP_NOTIFICATION = "ClickGroupNotification";
    public static final String CLICK_GROUP_HELP = "ClickGroupHelp";


    public static final String CRASH = "Crash";

    public static final String ENTER_MESSAGE_CENTER = "EnterMessageCenter";

    /**
     * "DisOrderList" capitalises the O, unlike MD_DISORDERED_LIST above; the editor formatting
     * keys in this run have no "Md" prefix.
     */
    public static final String DISORDER_LIST = "DisOrderList";
    public static final String ORDER_LIST = "OrderList";
    public static final String LEFT_INDENT = "LeftIndent";
    public static final String RIGHT_INDENT = "RightIndent";
    public static final String LEFT_ALIGNED = "LeftAligned";
    public static final String RIGHT_ALIGNED = "RightAligned";
    public static final String CENTER_ALIGNED = "CenterAligned";
    public static final String CHANGE_SIZE = "ChangeSize";
    public static final String CHANGE_COLOR = "ChangeColor";
    public static final String UNDERLINE = "Underline";
    public static final String STRIKEOUT = "Strikeout";
    public static final String ITALICS = "Italics";
    /**
     * "Bold" and "MdBold" are separate keys, so the same action is counted apart depending on
     * which constant is used.
     */
    public static final String BOLD = "Bold";
    /**
     * The value is spelled "HightLight", matching the field name HIGHT_LIGHT.
     */
    public static final String HIGHT_LIGHT = "HightLight";
    public static final String REDO = "Redo";
    public static final String UNDO = "Undo";
    public static final String CHANGE_FOLDER = "ChangeFolder";
    public static final String SCAN_CORRECT = "ScanCorrect";
    public static final String SCAN_EDIT = "ScanEdit";
    public static final String SCAN_ROTATE = "ScanRotate";
    public static final String SCAN_PIC = "ScanPic";
    /**
     * The bare "Markdown" key is separate from "EditMarkdown" and "ViewMarkdown".
     */
    public static final String MARKDOWN = "Markdown";
    public static final String PULL_DOWN_SYNC = "PullDownSync";
    public static final String WIDGET_ADD = "WidgetAdd";
    public static final String APP_ADD = "AppAdd";
    public static final String VIEW_NOTE = "ViewNote";
    public static final String VIEW_PDF = "ViewPDF";
    public static final String STATUS_BAR_ADD_NOTE = "StatusBarAddNote";
    public static final String WEIBO_SHARE = "WeiboShare";
    /**
     * WEIBO_SHARE_SUCCESS pairs with WEIBO_SHARE above, as WE_CHAT_SHARE_SUCCESS pairs with
     * WE_CHAT_SHARE below.
     */
    public static final String WEIBO_SHARE_SUCCESS = "WeiboShareSuccess";
    public static final String QZONE_SHARE = "QzoneShare";
    public static final String WE_CHAT_SHARE = "WeChatShare";
    public static final String WE_CHAT_MOMENTS_SHARE = "WeChatMomentsShare";
    public static final String WE_CHAT_SHARE_SUCCESS = "WeChatShareSuccess";
    public static final String YI_XIN_SHARE = "YiXinShare";
    public static final String YI_XIN_MOMENTS_SHARE = "YiXinMomentsShare";
    /**
     * The field name splits the letters as Q_Q, but the value is "QQShare" with no separator.
     */
    public static final String Q_Q_SHARE = "QQShare";
    public static final String MORE_SHARE = "MoreShare";
    public static final String ENTER_TAG_PAGE = "EnterTagPage";
    public static final String BANNER_SHARE = "BannerShare";
    public static final String SCREEN_VIP = "ScreenVIP";
    /**
     * "Vip" is mixed case, unlike "VIPBackground", "ScreenVIP" and "HistoryVIP", so a
     * case-sensitive search for "VIP" will not find it.
     */
    public static final String VIP = "Vip";
    public static final String STOP_SYNC = "StopSync";
    /**
     * Both the field name and the value use "Syc", not "Sync", so "NoteSyc" and "NoteSycSuc" do
     * not match a search for "Sync", unlike "StopSync" and "IconSync".
     */
    public static final String NOTE_SYC = "NoteSyc";
    public static final String NOTE_SYC_SUC = "NoteSycSuc";
    public static final String UPLOAD_NOS = "UploadNos";
    public static final String SUCCESS_NOS = "SuccessNos";
    public static final String ADD_UPLOAD_FILE = "AddUploadFile";
    public static final String WECHAT_PAY = "WechatPay";
    public static final String ALI_PAY = "AliPay";
    public static final String OPEN_OFFLINE = "OpenOffline";
    public static final String CLEAR_CACHE = "ClearCache";
    public static final String LOGIN_GUIDE = "LoginGuide";
    public static final String ENTER_FAVORITE_NOTE = "EnterFavoriteNote";

    /**
     * The field name splits V_I_P, but the value joins the letters as "ExpansionFromVIP".
     */
    public static final String EXPANSION_FROM_V_I_P = "ExpansionFromVIP";
    public static final String EXPANSION_FROM_RENEW = "ExpansionFromRenew";
    public static final String EXPANSION_PAY = "ExpansionPay";
    public static final String REFRESH_FILE = "RefreshFile";
    public static final String CLICK_UPDATE = "ClickUpdate";
    public static final String SHOW_UPDATE = "ShowUpdate";
    public static final String NOTE_DETAIL = "NoteDetail";
    public static final String FIRST_START = "FirstStart";
    public static final String START_UP = "StartUp";
    /**
     * "Login" is also the start of "LoginGuide", so prefix matching would group the two; exact
     * matching does not.
     */
    public static final String LOGIN = "Login";

    public static final String SWITCH_ACCOUNT = "SwitchAccount";
    public static final String CLICK_SWITCH_ACCOUNT = "ClickSwitchAccount";
    /**
     * The field name splits Y_NOTE, while the value joins it as "ClickAboutYNote".
     */
    public static final String CLICK_ABOUT_Y_NOTE = "ClickAboutYNote";
    public static final String CLICK_NOTE_OPTIONS = "ClickNoteOptions";
    public static final String CLICK_PRIVACY_OPTIONS = "ClickPrivacyOptions";
    public static final String ICON_SYNC = "IconSync";
    public static final String LOGOUT = "Logout";
    public static final String HOMEPAGE_ADD_NOTE = "HomepageAddNote";
    public static final String UPLOAD_PHOTO = "UploadPhoto";
    public static final String SAVE_PHOTO = "SavePhoto";
    public static final String DELETE_PHOTO = "DeletePhoto";
    public static final String FORGET_LOGIN_PASS_WORD = "ForgetLoginPassWord";
    public static final String PRESS_LOGIN_FROM_GUIDE = "PressLoginFromGuide";
    public static final String MY_FILE_HISTORY = "MyFileHistory";
    public static final String MY_SHARE_FILE_HISTORY = "MyShareFileHistory";
    /**
     * The MY_SHARE_ keys mirror SHOW_UPDATE, CLICK_UPDATE, ADD_COMMENTS and OPEN_COMMENTS with a
     * "MyShare" prefix, so counts from the shared view stay separate.
     */
    public static final String MY_SHARE_SHOW_UPDATE = "MyShareShowUpdate";
    public static final String MY_SHARE_CLICK_UPDATE = "MyShareClickUpdate";
    public static final String MY_SHARE_ADD_COMMENTS = "MyShareAddComments";
    public static final String MY_SHARE_OPEN_COMMENTS = "MyShareOpenComments";
    public static final String NPS_SUBMIT = "NpsSubmit";

    /**
     * The HOME_ keys are distinct from TEXT_NOTE and HOMEPAGE_ADD_NOTE, so a note made from the
     * home page is counted under whichever of these the caller picks.
     */
    public static final String HOME_PHOTO_NOTE = "HomePhotoNote";
    public static final String HOME_CAMERA_NOTE = "HomeCameraNote";
    public static final String HOME_TEXT_NOTE = "HomeTextNote";
    public static final String HOME_SCAN = "HomeScan";
    public static final String TEXT_NOTE = "TextNote";
    public static final String SEND_TO_HOMEPAGE = "SendToHomepage";

    /**
     * "SettingsViewAccount" contains "ViewAccount" but starts with "Settings", so an exact or
     * prefix match on VIEW_ACCOUNT's value will not pick it up.
     */
    public static final String SETTINGS_VIEW_ACCOUNT = "SettingsViewAccount";
}
