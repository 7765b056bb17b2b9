/*
 * Holds only shared compile-time constants: string keys prefixed zq_, string action names, and int
 * codes for XML node kinds, UI events, fragment kinds, reading-material kinds, bookmark kinds and
 * request codes. The class is final and has no methods, so callers only read its static fields.
 * javac inlines static final String and int constants with constant initializers into the classes
 * that read them, so after a value changes here its users must be recompiled. Every code is a
 * plain int, so nothing in the types stops a value from one group being used where another group
 * is expected.
 */
package com.norsavik.android.sfreader;

/**
* 应用常量类，只存放常量，请勿放置其他编码
*/

public final class ZQConstant {
    /**
     * Keys are matched by exact string, so a sender and a receiver must use the same constant.
     */
    public static final String ZQ_BOOKINFO="zq_bookinfo";
    public static final String ZQ_USERCODE="zq_usercode";
    public static final String ZQ_PASSWORD="zq_password";
    /**
     * Column name and column id are separate keys, so both must be put and read when a screen
     * needs both.
     */
    public static final String ZQ_COLUMN_NAME = "zq_column_name";
    public static final String ZQ_COLUMN_ID = "zq_column_id";
    public static final String ZQ_SORT_ID = "zq_sort_id";//内容分类ID
    public static final String ZQ_FROMPAGE = "zq_frompage";
    public static final String ZQ_DATA = "zq_data";//传递通用数据
    public static final String ZQ_INFOTYPE = "zq_infotype";
    public static final String ZQ_WEB_URL = "zq_web_url";//打开webview的url
    public static final String ZQ_NOTE_ID = "zq_note_id";//打开点评详情
    public static final String ZQ_NOTE_INFO_ID = "zq_note_info_id";//打开点评详情
    public static final String ZQ_TASK_ID = "zq_task_id";//打开任务详情
    public static final String ZQ_NOTE_INFO_TEXT = "zq_note_info_text";
    public static final String ZQ_TASK_NAME = "zq_task_name";//打开任务详情
    /**
     * ZQ_FROM_NOTI_N and ZQ_FROM_NOTI_D below are separate keys from this one and from each other.
     */
    public static final String ZQ_INTENT_NOTI = "zq_intent_noti";//跳转内容阅读页，是否是在通知栏跳转
    public static final String ZQ_FROM_NOTI_N = "zq_from_noti_n";
    public static final String ZQ_FROM_NOTI_D = "zq_from_noti_d";

    /**
     * Action names are case-sensitive strings. Some end with an underscore and some do not, and
     * code that compares or joins them gets that exact form.
     */
    public static final String ACTION_LOGIN = "userLogin";
    public static final String ACTION_REGISTER = "userRegister";
    public static final String ACTION_SEARCH_OPEN = "contentSearchOpen";
    public static final String ACTION_SEARCH_HOT_WORD = "contentSearchHotWord_";
    public static final String ACTION_SEARCH_KEY_WORD = "contentSearchKeyWord_";
    public static final String ACTION_CLOUD_STORAGE_CONTENT = "cloudStorageContentOpen_";
    public static final String ACTION_BOOK_READER_SPEECH = "bookReaderSpeechOpen_";
    public static final String ACTION_ADD_BOOK_MARK = "bookReaderAddBookmark";
    public static final String ACTION_BOOK_READER_NOTE_SHARE = "bookReaderNoteShare_";
    public static final String ACTION_CLOUDSTORAGE_CONTENT_SHARE = "cloudStorageContentShare_";
    public static final String ACTION_BANNER_CONTENT = "bannerContentOpen_";
    /**
     * The contentDetail names share one prefix and differ only in the verb before the trailing
     * underscore.
     */
    public static final String ACTION_DETAIL_READER = "contentDetailRead_";//阅读
    public static final String ACTION_DETAIL_DOWNLOAD = "contentDetailDownload_";//下载
    public static final String ACTION_DETAIL_ADD_SHELF = "contentDetailAddShelf_";//加入书架
    public static final String ACTION_DETAIL_SHARE = "contentDetailShare_";//打开分享选择
    public static final String ACTION_DETAIL_COMMENT = "contentDetailComment_";//点评
    public static final String ACTION_SPECIAL_TOPIC = "specialTopicOpen";//专题列表进入
    public static final String ACTION_SPECIAL_TOPIC_DETAIL = "specialTopicDetailOpen_";//专题列表分享进入
    public static final String ACTION_COLUMN_MORE = "contentColumnMoreOpen_";//打开栏目更多
    public static final String ACTION_COLUMN_CONTENT = "contentColumnContentOpen_";//根据专题id，专题路径，打开专题内容信息
    public static final String ACTION_CLASSIFY_OPEN = "contentClassifyOpen_";
    public static final String ACTION_RECOMMEND_CONTENT = "recommendContentOpen_";
    public static final String ACTION_INFO_DETAIL = "informationDetailOpen_";
    public static final String ACTION_INFORMATION_DETAIL_SHARE = "informationDetailShare_";
    /**
     * The shelf actions have no trailing underscore, unlike most of the content actions above.
     */
    public static final String ACTION_SHELF_NEWS_CLOSE = "contentShelfNewsClose";
    public static final String ACTION_SHELF_NEWS_OPEN = "contentShelfNewsOpen";
    public static final String ACTION_SHELF_DELETE = "contentShelfDelete";
    public static final String ACTION_SHELF_WIFI_TRANSFER = "contentShelfWifiTransfer";
    public static final String ACTION_SHELF_FOLDER = "contentShelfFolderOpen";
    /**
     * The message and task names end with an underscore, but the download name does not.
     */
    public static final String ACTION_USER_PROFILE_MSG="userProfileMessageOpen_";
    public static final String ACTION_USER_PROFILE_TASK="userProfileTaskOpen_";
    public static final String ACTION_USER_PROFILE_DOWNLOAD="userProfileDownloadOpen";

    /**
     * xml节点类型
     */
    public static final int XML_NODE_TYPE_ELEMENT=1;
    /**
     * The numbers 1 to 6 equal the W3C DOM Node type codes for element, attribute, text, CDATA
     * section, entity reference and entity, so they can be compared with values from
     * org.w3c.dom.Node.getNodeType.
     */
    public static final int XML_NODE_TYPE_ATTRIBUTE=2;
    public static final int XML_NODE_TYPE_TEXT=3;
    public static final int XML_NODE_TYPE_CDATA=4;
    public static final int XML_NODE_TYPE_ENTITYREF=5;
    public static final int XML_NODE_TYPE_ENTITY=6;

    //事件定义
     private static final int ZQ_EVENT_START=1;
     /**
      * The codes from 2 to 16 cover general events such as logout, retrying an HTTP request, list
      * refresh and load results, pager switching and starting the main screens.
      */
     public static final int ZQ_EVENT_LOGOUT=2;
     public static final int ZQ_EVENT_HTTP_REQUEST_AGAIN=3;
     public static final int ZQ_EVENT_SCROLLER_FLINGBACK=4;
     public static final int ZQ_EVENT_LISTVIEW_REFRESHRESULT=5;
     public static final int ZQ_EVENT_LISTVIEW_LOADSTART=6;
     /**
      * Load results come in three separate codes, for data, no data and failure, so a handler
      * needs a branch for each.
      */
     public static final int ZQ_EVENT_LISTVIEW_LOADRESULT_OK=7;
     public static final int ZQ_EVENT_LISTVIEW_LOADRESULT_NODATA=8;
     public static final int ZQ_EVENT_LISTVIEW_LOADRESULT_FAIL=9;
     public static final int ZQ_EVENT_SWITCH_PAGER=10;
     public static final int ZQ_EVENT_MODIFY_USERNOTE=11;
     public static final int ZQ_EVENT_START_LOGINACTIVITY=12;
     public static final int ZQ_EVENT_START_PAGEGUIDEACTIVITY=13;
     public static final int ZQ_EVENT_HANDLE_INITDATA=14;
     public static final int ZQ_EVENT_START_QYCARDACTIVITY=15;
     public static final int ZQ_EVENT_START_MAINACTIVITY=16;

    //activity跳转事件
     public static final int ZQ_EVENT_START_REGISTERACTIVITY=17;//注册页面
     public static final int ZQ_EVENT_FINISH_SELFACTIVITY=18;
     public static final int ZQ_EVENT_START_FINDPASSWORDACTIVITY=19;
     public static final int ZQ_EVENT_START_NEWSDETAILACTIVITY=20;//跳转资讯内容页面
     public static final int ZQ_EVENT_CLICK_SHELFTOPME=21;//点击能量获取，刷新书架页面newtask
     public static final int ZQ_EVENT_START_SEARCHACTIVITY=22;
     public static final int ZQ_EVENT_START_USERINFOACTIVITY=23;//跳转登录后的用户信息页面
     public static final int ZQ_EVENT_FUNCTION_STARTTRIMSHELF=24;//开始书架编辑功能
     public static final int ZQ_EVENT_FUNCTION_ENDTRIMSHELF=25;//结束书架编辑功能
     public static final int ZQ_EVENT_FUNCTION_WIFITRANSFER=26;//wifi传输
     public static final int ZQ_EVENT_FUNCTION_EYEPROTECT=27;//护眼模式
     public static final int ZQ_EVENT_START_MODIFYNAMEACTIVITY=28;//起动修改昵称页面
     public static final int ZQ_EVENT_START_MODIFYPWDACTIVITY=29;//起动修改密码页面
     public static final int ZQ_EVENT_START_PUSHSETACTIVITY=30;//起动推送设置页面
     public static final int ZQ_EVENT_WINDOWFOCUS_CHANGED=31;//window焦点改变时触发
     public static final int ZQ_EVENT_START_ABOUTACTIVITY=32;//打开关于界面
     public static final int ZQ_EVENT_START_FEEDBACKACTIVITY=33;//打开反馈界面
      public static final int ZQ_EVENT_START_RECOMMENDMOREACTIVTY=34;//打开内容推荐更多
      public static final int ZQ_EVENT_START_CLASSIFYINFOACTIVTIY=35;//打开资讯分类列表
     public static final int ZQ_EVENT_CLASSIFYINFO_CLICKTAG=36;//点击资讯分类标签
     public static final int ZQ_EVENT_START_USEREXPERIENCEACTIVTY=37;//打开用户等级经验值界面
     public static final int ZQ_EVENT_SEARCHBOOK_CLICKHOTTAG=38;//搜索页面点击热词
     public static final int ZQ_EVENT_START_CLOUDREADACTIVITY=39;//打开云学习、云阅读界面
     public static final int ZQ_EVENT_START_CLOUDMOREACTIVITY=40;//打开云学习、云阅读-》更多界面
     public static final int ZQ_EVENT_START_INFORMATIONMOREACTIVITY=41;//打开企业资讯、政务资讯界面
     public static final int ZQ_EVENT_START_ENTERPRISEINFORMATIONINFOACTIVITY=42;//企业资讯内容详情界面
     public static final int ZQ_EVENT_START_MAGAZINEMOREACTIVITY=43;//打开报刊浏览
     public static final int ZQ_EVENT_START_BOOKINFOACTIVITY=44;//打开图书详情
     public static final int ZQ_EVENT_START_BOOKCATALOGACTIVITY=45;//打开图书目录
     public static final int ZQ_EVENT_START_BOOKCOMMENTACTIVITY=46;//打开图书点评
     /**
      * This constant is assigned 46, the same value as ZQ_EVENT_START_BOOKCOMMENTACTIVITY on the
      * line above.
      */
     public static final int ZQ_EVENT_START_BOOKSPECIALACTIVITY=46;//打开图书专题
     public static final int ZQ_EVENT_START_USERMESSAGEACTIVITY=47;//打开消息列表页面
     public static final int ZQ_EVENT_START_USERINTEGRALACTIVTY=48;//打开用户积分界面
     public static final int ZQ_EVENT_START_USER_SIGN_ACTIVITY=49;//打开签到
     public static final int ZQ_EVENT_START_USERTASKACTIVTY=50;//打开用户任务界面
     public static final int ZQ_EVENT_START_USERTASKINFOACTIVTY=51;//打开用户任务详情界面
     public static final int ZQ_EVENT_START_USERNOTEACTIVTY=52;//打开用户点评列表界面
     public static final int ZQ_EVENT_START_QRCODEACTIVITY=53;//打开二维码扫描
      public static final int ZQ_EVENT_START_USERNOTEINFOACTIVTY=54;//打开点评详情界面
     public static final int ZQ_EVENT_START_MODIFYUSERNOTEACTIVTY=55;//打开点评修改界面
     /**
      * From 56 to 60, the codes cover the version check at startup, system notices, deleting
      * messages and video playback.
      */
     public static final int ZQ_EVENT_START_STARTCHECKVERSION=56;//起动就检查是否有新版本
     public static final int ZQ_EVENT_START_SYSTEMNOTICEACTIVITY=57;//起动系统公告页面
     public static final int ZQ_EVENT_DELETE_SYSTEMMESSAGE=58;//删除系统公告消息
     public static final int ZQ_EVENT_DELETE_ENTERPRISEMESSAGE=59;//删除企业消息
     public static final int ZQ_EVENT_START_VIDEOPLAY=60;//跳转视频播放界面
    /**
     * These continue the numbering at 61 to 67 for font settings, chat options, local news,
     * activity results and sharing.
     */
    public static final int ZQ_EVENT_SHOW_FONT_SETTING_POP=61;//显示字号设置pop
    public static final int ZQ_EVENT_CLICK_NIM_OPTION_ADD_FRIEND=62;//点击网易聊天icon添加好友
    public static final int ZQ_EVENT_CLICK_NIM_OPTION_CREAT_TEAM=63;//点击网易聊天icon创建群
    public static final int ZQ_EVENT_CLICK_NIM_OPTION_SEARCH_TEAM=64;//点击网易聊天icon搜索群
    public static final int ZQ_EVENT_START_CITYINFORMATION=65;//本地资讯
    public static final int ZQ_EVENT_ON_ACTIVITY_RESULT=66;//activityResult
    public static final int ZQ_EVENT_SHARE_READY=67;//分享准备进入



    //用户行为事件起始值
    public static final int ZQ_EVENT_USER_START=4096;

    /**
     * Numbering here continues from 67 rather than from ZQ_EVENT_USER_START.
     */
    public static final int ZQ_EVENT_READ_FOOT_PRINT_ACTIVITY=68;//阅读足迹界面

    /**
     * 69 to 71 carry the activity lifecycle steps resume, pause and destroy as event codes.
     */
    public static final int ZQ_EVENT_ACTIVIT_RESUME=69;//activity生命周期
    public static final int ZQ_EVENT_ACTIVIT_PAUSE=70;//activity生命周期
    public static final int ZQ_EVENT_ACTIVIT_DESTROY=71;//activity生命周期


    /**
     * fragment
     */
    public static final int ZQ_FRAGMENT_TYPE_SHELF=16;//书架
    public static final int ZQ_FRAGMENT_TYPE_NEWS=17;//资讯
    public static final int ZQ_FRAGMENT_TYPE_CITY=18;//本地
    public static final int ZQ_FRAGMENT_TYPE_CLUB=19;//发现
    public static final int ZQ_FRAGMENT_TYPE_FOCUS_NEWS=20;//好友

    /**
     * 阅读本类型
     * 1-图书
     2-有声
     3-报刊
     4-报刊流式
     5-卡通
     6-电子书连载
     */
    public static final int  ZQ_BOOK_TYPE_BOOK=1;
    public static final int  ZQ_BOOK_TYPE_VOICE=2;
    public static final int  ZQ_BOOK_TYPE_MAGAZINE=3;
    public static final int  ZQ_BOOK_TYPE_MAGAZINE_STREAM=4;
    public static final int  ZQ_BOOK_TYPE_CARTOON=5;
    public static final int  ZQ_BOOK_TYPE_SERIAL=6;

    /**
     * 书签类型
     1-书签
     2-笔记
     */
    public static final int ZQ_BOOKMARKS_STYLE_SYSTEM=1;
    public static final int  ZQ_BOOKMARKS_STYLE_USER=2;


    /**
     * 对应requestCode
     * <p/>多个类文件公用同一页面请定义成一个requestCode
     */
    private static final int ZQ_REQUESTCODE_START=12288;//统一关键管控
    public static final int ZQ_REQUESTCODE_FOR_REGISTER=ZQ_REQUESTCODE_START+1;
    public static final int ZQ_REQUESTCODE_FOR_GUIDANCESUBSCRIBE=ZQ_REQUESTCODE_START+2;
    public static final int ZQ_REQUESTCODE_FOR_GUIDANCEMOREINFO=ZQ_REQUESTCODE_START+3;
    public static final int ZQ_REQUESTCODE_FOR_CAPTUREIMAGE=ZQ_REQUESTCODE_START+4;//拍照后裁剪：存id
    public static final int ZQ_REQUESTCODE_FOR_GETLOCALIMAGE=ZQ_REQUESTCODE_START+5;//获取本地图片后裁剪：暂时共用;
     /**
      * 12294 is for cropping, while 12292 and 12293 cover taking a photo and picking a local image
      * before the crop.
      */
     public static final int ZQ_REQUESTCODE_FOR_CROPIMAGE=ZQ_REQUESTCODE_START+6;//裁剪
     public static final int ZQ_REQUESTCODE_FOR_ZQSWREADER=ZQ_REQUESTCODE_START+7;
    public static final int ZQ_REQUESTCODE_FOR_GETMODIFYNAME=ZQ_REQUESTCODE_START+8;//获取编辑昵称数据
    public static final int ZQ_REQUESTCODE_FOR_COMMENT=ZQ_REQUESTCODE_START+9;//点评
    public static final int ZQ_REQUESTCODE_FOR_USERNOTE=ZQ_REQUESTCODE_START+10;//我的点评界面
    public static final int ZQ_REQUESTCODE_FOR_USERNOTEINFO=ZQ_REQUESTCODE_START+11;//点评详情界面
    public static final int ZQ_REQUESTCODE_FOR_BOOKINFO=ZQ_REQUESTCODE_START+12;//图书详情界面
    /**
     * Offsets are not in source order: classify info is +14 (12302) and wifi transfer below is +13
     * (12301).
     */
    public static final int ZQ_REQUESTCODE_FOR_CLASSIFYINFO=ZQ_REQUESTCODE_START+14;//内容分类详情界面
    public static final int ZQ_REQUESTCODE_FOR_WIFITRANSFER=ZQ_REQUESTCODE_START+13;//wifi传输界面
    public static final int ZQ_REQUESTCODE_FOR_USERMESSAGE=ZQ_REQUESTCODE_START+15;//用户消息界面
    public static final int ZQ_REQUESTCODE_FOR_BOOKSPECIAL=ZQ_REQUESTCODE_START+16;//图书专题详情

    /**
     * +17 to +24 continue the range, with cloud-more at +20 listed before search at +19.
     */
    public static final int ZQ_REQUESTCODE_FOR_USERINFO=ZQ_REQUESTCODE_START+17;//用户详情界面
    public static final int ZQ_REQUESTCODE_FOR_CLOUDREAD=ZQ_REQUESTCODE_START+18;//云阅读、云学习模块
    public static final int ZQ_REQUESTCODE_FOR_CLOUDMORE=ZQ_REQUESTCODE_START+20;//云阅读、云学习更多界面详情界面
     public static final int ZQ_REQUESTCODE_FOR_SEARCH=ZQ_REQUESTCODE_START+19;//搜索界面
    public static final int ZQ_REQUESTCODE_FOR_VIDEOPLAY=ZQ_REQUESTCODE_START+21;//视频播放页面
     public static final int ZQ_REQUESTCODE_FOR_USERTASK=ZQ_REQUESTCODE_START+22;//用户任务页面
    public static final int ZQ_REQUESTCODE_FOR_USESIGNIN=ZQ_REQUESTCODE_START+23;//签到页面
    /**
     * Adding a new code means taking the next unused offset, +25, to keep it from matching any
     * existing request code.
     */
    public static final int ZQ_REQUESTCODE_FOR_NIMADVANCED=ZQ_REQUESTCODE_START+24;//网易聊天Team设置
}
