/*
 * Collects the reader module's fixed values in one class of public static final fields, so callers
 * share one spelling for each key and one number for each code. Most string fields name a slot
 * that values are stored or passed under, and the string value is what gets matched, not the field
 * name. The int fields form three groups: small action and tag flags, message codes from 4096 to
 * 4247, and three small sync results. Each field is a compile-time constant, so callers copy its
 * value when they are built, and changing a value here needs those callers rebuilt.
 */
package logic.hzdracom.reader.data;

import logic.shared.local.data.NoFormateConsts;

/**
 * Extends NoFormateConsts, so code that names DefaultConsts also reaches the parent's constants,
 * and a field declared here with the same name would hide the parent's one.
 */
public class DefaultConsts extends NoFormateConsts
{
	
	public static final String TAG = "QY";
	public static final String JS_NAME = "zqreader";
	public static final String DISCLAIMER_URL = "http://203.0.113.10/static/zqsw/file/xhw/disclaimer.html";     //点击"免责声明"后跳转的网址
	public static final String HELP_URL = "http://help.reader.example/forum.php?mod=guide&view=hot&mobile=2&clientfrom=49"; //点击"帮助"后跳转的网址               
	public static final String KEY_URL = "url";
	/**
	 * The two authority strings share one prefix and differ only in their final segment, READER
	 * versus ANALYTICS. Neither is built from the other, so changing the shared prefix means
	 * editing both.
	 */
	public static final String AUTHORITY_READER = "com.norsavik.android.sfreader10000916.PROVIDER_READER";
	public static final String AUTHORITY_ANALYTICS = "com.norsavik.android.sfreader10000916.PROVIDER_ANALYTICS";
	/**
	 * The two database names differ in form: the reader one carries a file extension and the
	 * analytics one has none. Each is used exactly as written.
	 */
	public static final String dbName_Reader = "surfingreader.db";
	public static final String dbName_Analytics = "analytics";
	public static final int dbVersion = 8;
	
	/**
	 * 书架的数据改变接收广播的action
	 */
	public static final String BOOKSHELF_DATA_CHANGE_BROADCAST = "com.sfread.android.datachange";
	
	/**
	 * Keys from here to MESSAGE_TITLE each map to a distinct lower-case string. Two fields holding
	 * the same string would read and write the same slot.
	 */
	public static final String KEY_BOOK_ID = "book_id";
	public static final String KEY_BOOK_TITLE = "book_title";
	public static final String KEY_BOOK_TYPE = "book_type";
	public static final String KEY_COVER = "book_cover";
	public static final String KEY_TITLE = "title";
	public static final String MESSAGE_ID = "message_id";
	public static final String MESSAGE_TITLE = "message_title";
	
	/**
	 * Unlike most keys, this value is spelled exactly like its field name.
	 */
	public static final String drm_tickets_data = "drm_tickets_data";
	
	/**
	 * ADD and TAG_LOGIN both hold 0, so a bare 0 read back can be told apart only by the key it
	 * came under.
	 */
	public static final String FROM_TAG = "from_tag";
	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int TAG_LOGIN = 0;
	
	//评论相关
	public static final String COMMENT_TARGET_TYPE = "targetType";
	public static final String COMMENT_TARGET_VALUE = "targetValue";//文章ID的值
	public static final String COMMENT_NUM = "commentNum";//文章的评论数+ |－
	public static final String MESSAGE = "message"; //查看消息传递的信息
	
	public static final String download_book_tag = "download_book_tag";

	/*选择企业*/
	public static final String ok_b = "ok";
	/**
	 * From ok_b to body_s the values are short plain words such as "ok", "result" and "code". Each
	 * must stay unique among the keys used together, since the string is what gets looked up.
	 */
	public static final String sample_s = "sample";
	public static final String result_b = "result";
	public static final String timeout_b = "timeout";
	public static final String code_s = "code";
	public static final String body_s = "body";

	/**
	 * The field is named key and its value is the same word.
	 */
	public static final String key = "key";
	public static final String sms_s = "sms";
	public static final String uuid_s = "uuid";


	/**
	 * 用于登陆和注册用户时 跳转后的前一个页面的记录
	 */
	public static final String from_page = "frompage";
	
	/*死循环进入登陆页面,用于记录第一次进入登陆页面  不需要清除*/
	public static final String EXCEPTION_LOGIN_STRING = "zqsw_exception_login_string";
	
	public static final String has_refresh_news_b = "has_refresh_news"; //已经刷新个人新闻
	public static final String news_all_read_b = "news_all_read"; //新闻全部都已经阅读
	
	/**
	 * 用于根据URL打开BookStore
	 */
	public static final String read_news_url_s = "read_news_url_s";
	
	//BookStoreDetailActivity  传递的值
	public static final String book_store_s = "isBookStore";
	/*bookId,书架上的bookId*/
	public static final String bookid_l = "bookid";
	/**
	 * These book keys map to camelCase values, so book_name_s gives "bookName", while book_name
	 * further down gives "book_name". Despite their similar names, the two are separate slots.
	 */
	public static final String book_name_s = "bookName";
	public static final String book_author_s = "bookAuthor";
	public static final String book_words_s = "bookWords";
	public static final String book_type_s = "bookType";
	public static final String book_rank_type_s = "bookRankType";
	public static final String book_sort_type_s = "bookSortType";
	public static final String book_contentType_s = "bookContentType";
	public static final String book_contentId_s = "bookContentId";
	public static final String book_price_s = "bookPrice";
	
	/**
	 * "book_cover_byte" is a different slot from KEY_COVER's "book_cover", so values stored under
	 * one are not found under the other.
	 */
	public static final String book_cover_b = "book_cover_byte";
	

	/*bookChapter,书架上的bookId*/
	public static final String book_chapterId_s = "bookChapterId";
	public static final String book_chapterIndex_i = "bookChapterIndex";
	/**
	 * The two chapter index keys are spelled differently: book_chapterIndex_i maps to
	 * "bookChapterIndex", but chapterId_index_i keeps its suffix in the value, "chapterIdIndex_i".
	 */
	public static final String chapterId_index_i = "chapterIdIndex_i";

	/*电子书专题标题和内容*/
	public static final String special_topic_title_s = "specialTopicTitle";
	public static final String special_topic_content_s = "specialTopicContent";
	
	
	public static final String book_introduce_s = "bookIntroduce";

	/**
	 * The ten keys from here to author_s_array end in "Array" and drop the middle part of the
	 * field name, so type_i_array becomes "typeArray". The casing is irregular: last_page_i_array
	 * gives "lastpageArray" with a lower-case p, while last_pagetitle_s_array gives
	 * "lastpageTitleArray". Callers should use the fields rather than retype the strings.
	 */
	public static final String type_i_array = "typeArray";
	public static final String name_s_array = "nameArray";
	public static final String path_s_array = "pathArray";
	public static final String charset_s_array = "charsetArray";
	public static final String last_time_l_array = "lastTimeArray";
	public static final String last_pagetitle_s_array = "lastpageTitleArray";
	public static final String last_page_i_array = "lastpageArray";
	public static final String cover_s_array = "coverArray";
	public static final String last_chapter_i_array = "lastChapterArray";
	public static final String author_s_array = "authorArray";

	public static final String bookfile_path_s = "bookfilePath";
	
	/**
	 * The value keeps the field's spelling "annoation". It must be matched exactly as written.
	 */
	public static final String annoation_type_s = "annoation_type";
	
	//是否需要变色提醒
	public static final String donotification_b = "donotification_b";

	public static final String apNotConnected_b = "apNotConnected";

	//消息中心点击通知直接跳转获取banner_position和banner_size
	public static final String banner_position_i = "banner_position";
	public static final String banner_size_i = "banner_size";

	/**
	 * Like drm_tickets_data, this value repeats the field name, suffix included.
	 */
	public static final String resultCode_i = "resultCode_i";
	
	public static final String book_name = "book_name";
	
	/**
	 * This code sits inside the message block, between 4200 and 4202, so the numbering of the
	 * codes below skips 4201.
	 */
	public static final int ACTIVITY_ONBACKPRESSED = 4201;
	
	//Handler 更新UI状态值
	public static final int UPDATEUI_START = 4096; 
	/**
	 * The int codes run from UPDATEUI_START at 4096 up to 4247, and no two share a value. They are
	 * not declared in numeric order, so a new code must be checked against the whole list. The
	 * next free value above the block is 4248.
	 */
	public static final int IS_PARISE = 4243;
	public static final int IS_PARISE_ERROR = 4244;
	
	public static final int UPDATEUI_SPLASH_ERROE = 4242; //自动登录失败
	
	/**
	 * 4245 falls between the praise codes 4243/4244 and the load error at 4246.
	 */
	public static final int IS_DOWNLOAD_OK = 4245;
	
	
	
	//FREESIA接入 状态值
	public static final int COMMENT_SUBMIT_SUCCESS = 4215; //评论提交成功
	public static final int COMMENT_SUBMIT_ERROR = 4216; //评论提交失败
	/**
	 * 4213 sits inside the comment group of 4214 to 4224, away from the other update codes.
	 */
	public static final int UPDATEUI_QRYCOLUMNS_OK = 4213;
	public static final int COMMENT_LIST_UPDATEUI = 4214; //评论列表状态更改
	public static final int REFRESH_TRAINEXAM = 4217;
	public static final int COMMENT_DELETE_OK = 4218;//删除评论
	public static final int COMMENT_PARISE_NUM = 4222;//是否点赞
	public static final int PARISE_SUCCESS_OK = 4219;
	public static final int PARISE_SUCCESS_ERROR = 4220;
	public static final int COMMENT_DELETE_ERROR = 4221;
	public static final int UPDATE_LIST_COMMENT = 4223;
	public static final int UPDATE_LAUNCHER_BADGE = 4224;
	
	/**
	 * The ten codes below come in OK/ERROR pairs with consecutive values: each OK is odd and its
	 * ERROR is the next even number, for example 4225 and 4226, up to 4233 and 4234.
	 */
	public static final int COLLEGEGUIDE_QUERYSUBSCRIBE_OK = 4225;
	public static final int COLLEGEGUIDE_QUERYSUBSCRIBE_ERROR = 4226;
	public static final int COLLEGEGUIDE_QUERYCONTENTLIST_OK = 4227;
	public static final int COLLEGEGUIDE_QUERYCONTENTLIST_ERROR = 4228;
	public static final int COLLEGEGUIDE_QUERYCONTENTLISTDETAIL_OK = 4229;
	public static final int COLLEGEGUIDE_QUERYCONTENTLISTDETAIL_ERROR = 4230;
	public static final int COLLEGEGUIDE_QUERYCOLUMNLIST_OK = 4231;
	public static final int COLLEGEGUIDE_QUERYCOLUMNLIST_ERROR = 4232;
	public static final int COLLEGEGUIDE_SUBSCRIBECOLUMN_OK = 4233;
	public static final int COLLEGEGUIDE_SUBSCRIBECOLUMN_ERROR = 4234;
	
	
	
	
	/**用于记录刚刚移到书列表*/
	public static final int UPDATEUI_MOVE_BOOK_FROM_SHELF_BOOKS=4100;
	/**用于记录刚刚选中的书*/
	public static final int UPDATEUI_READING_BOOK=4102;
	
	/**
	 * The shelf codes take 4097 to 4100, the first four values after UPDATEUI_START.
	 */
	public static final int UPDATEUI_GET_BOOK_SHELF_BOOKS=4097;
	/**将书加到书架*/
	public static final int UPDATEUI_ADD_BOOK_SHELF_BOOKS=4098;
	public static final int UPDATEUI_ADD_BOOK_SHELF_BOOKS_IN_SCAN_PAGE=4099;
	
	public static final int UPDATEUI_ADD_BOOK_ANNOATION = 4103;
	/**删除书签*/
	public static final int UPDATEUI_DELETE_BOOK_ANNOATION = 4104;
	/**获取书签*/
	public static final int UPDATEUI_GET_BOOK_MARK = 4105;
	/**获取笔记*/
	public static final int UPDATEUI_GET_BOOK_NOTE = 4106;
	public static final int UPDATEUI_ALL_BOOK_NOTE = 4107;
	
	/**获取验证码成功 */
	public static final int UPDATEUI_GET_CODE_SUCCESS = 4108;
	/**设置密码成功*/
	public static final int UPDATEUI_SET_PASSWORD_SUCCESS = 4109;
	/**
	 * In these login and register pairs each error code is the success code plus 14. For example,
	 * UDPATE_CTNET_REGISTER_BACK 4120 pairs with its error 4134, and UPDATE_CTWAP_LOGIN_BACK 4119
	 * pairs with 4133. The field spellings UDPATE and CTWAP must be used as they stand.
	 */
	public static final int UDPATE_CTNET_REGISTER_BACK = 4120;
	public static final int UDPATE_CTNET_GETUSERID = 4121;
	public static final int UDPATE_CTNET_LOGIN = 4122;
	public static final int UPDATE_CTWAP_LOGIN_BACK = 4119;
	public static final int UPDATE_CTWAP_LOGIN_BACK_ERROR = 4133;
	public static final int UDPATE_CTNET_REGISTER_BACK_ERROR = 4134;
	public static final int UDPATE_CTNET_GETUSERID_ERROR = 4135;
	public static final int UDPATE_CTNET_LOGIN_ERROR = 4136;
	
	public static final int UPDATEUI_SAVE_ONLINE_BOOKMARK = 4110;
	public static final int UPDATEUI_DOWNLOADCONTENT_OK = 4111;
	/**下载离线书成功*/
	public static final int UPDATEUI_DOWNLOAD_OFFLINE_BOOK = 4112;
	/**更新用户头像*/
	public static final int UPDATEUI_FACE_UPDATE_HEAD = 4113;
	public static final int UPDATEUI_USERINFO_SEX = 4114;
	public static final int UPDATEUI_CATALOGDETAIL = 4115;
	public static final int UPDATEUI_BOOKCOMMENT = 4116;
	/**
	 * 4182 is declared here, well away from the 4178 to 4181 message codes it is numbered with.
	 */
	public static final int UPDATEUI_CHECK_MESSAGE_ALLREAD = 4182;
	/**修改网名*/
	public static final int UPDATEUI_MODIFY_NETNAME = 4123;
	/**修改密码*/
	public static final int UPDATEUI_MODIFY_PASSWORD = 4117;
	/**
	 * This pair follows the same plus-14 spacing: 4118 succeeds and 4132 is the error.
	 */
	public static final int UPDATEUI_REGISTER_BACK = 4118;
	public static final int UPDATEUI_REGISTER_BACK_ERROR = 4132;
	/*用于修改性别*/
	public static final int UPDATEUI_FACE_UPDATE_SEX = 4124;
	public static final int UDPATEUI_FACE_HEAD_TOBACK = 4125;
	/*用于 书城详情图书的全部信息*/
	public static final int UPDATEUI_READBOOKSTORE_BOOKINFO = 4126;
	/*用于 在书架上显示图书的全部信息*/
	public static final int UPDATEUI_READSHELFDETAIL_GETBOOKINFO= 4127;
	
	/**
	 * 4189 is declared out of order, next to 4127, though its value sits near the 4187/4188 codes.
	 */
	public static final int UPDATEUI_SPECIAL_GET_BOOKINFO= 4189;
	/*用于 登录和获取验证码  验证码正确*/
	public static final int UPDATEUI_G_REGISTER= 4128;
	/*主界面跳转到登录
	 * 进入到针对主界面的用户信息页面
	 * */
	public static final int UPDATEUI_MAIN_GET_USERINFO = 4130;
	/*从书城跳转到书架
	 * 移除书架上的书之后 刷新zhuantiactivity*/
	public static final int UPDATEUI_REMOVE_BOOK_FROMSHELF= 4131;
	/*用于 登录和获取验证码  验证码错误*/
	public static final int UPDATEUI_G_REGISTER_ERROR= 4137;
	/*用于 检测登录 帐号是否可用*/
	public static final int UPDATEUI_G_CHECK_PHONE= 4129;
	/*检测登录帐号错误*/
	public static final int UPDATEUI_G_CHECK_PHONE_ERROR= 4138;
	/*用于 登录页面 提供三个接口  新的注册，用户登录，跳转到我的绿色世界*/
	public static final int UPDATEUI_LOGIN_FALSE = 4142; 
	/*用于 登录页面已经需要自动登录 跳转到我的绿色世界*/
	public static final int UPDATEUI_LOGIN_TRUE = 4141;  //登录成功  userName userPass皆有参数
	/*用于 登录页面跳转到我的绿色世界*/
	public static final int UPDATEUI_LOGIN_G_SUCCESS = 4143; 
	public static final int UPDATEUI_ACCOUNT_PASSWORD_ERROR = 4140;//注册错误和登录失败同时使用
	/*删除所有新闻*/
	public static final int UPDATEUI_DELETE_NEWS=4144;
	/**用于书城详情 时间越界*/
	public static final int UPDATEUI_SPLASH_TIME_OUT=4145; 
	public static final int UPDATEUI_DIRECTORY_DOWNLOADCHAPTERINFO_OK=4146;
	public static final int UPDATEUI_DIRECTORY_DOWNLOADCHAPTERINFO_ERROR=4147;
	
	public static final int UPDATEUI_GETNOTICE_INFO = 4148; 
	/** 正在阅读中的图书*/
	public static final int UPDATEUI_READING_BOOK_TIMEOUT_1=4149;	
	/**
	 * The four timeout codes are consecutive, so UPDATEUI_READING_BOOK_TIMEOUT_n equals 4148 plus
	 * n: 4149 for 1 up to 4152 for 4.
	 */
	public static final int UPDATEUI_READING_BOOK_TIMEOUT_2=4150;	
	public static final int UPDATEUI_READING_BOOK_TIMEOUT_3=4151;	
	public static final int UPDATEUI_READING_BOOK_TIMEOUT_4=4152;	
	/**
	 * 4101 is declared here, although by value it belongs with the shelf codes 4097 to 4102.
	 */
	public static final int UPDATEUI_UPDATE_BOOK_LAST_READ_TIEM=4101;
	/*ZTiListView*/
	public static final int UPDATEUI_GET_BOOKLIST= 4153;
	/**获取书签错误*/
	public static final int UPDATEUI_GET_ERROR= 4154;
	/**获取书签成功*/
	public static final int UPDATEUI_GETONEBOOK_BOOKNOTES= 4155;
	public static final int UPDATEUI_GETONEBOOK_BOOKNOTES2= 4156;
	
	/*获取目录信息*/
	public static final int UPDATEUI_GETCONTENTINFO_OK = 4157; 
	/**获取banner信息 成功*/
	public static final int UPDATEUI_GETBANNERINFO_OK=4158;
	/**获取banner信息 错误*/
	public static final int UPDATEUI_GETBANNERINFO_ERROR=4159;
	/**
	 * The ad and version results are OK/ERROR pairs on consecutive values: 4160/4161 and
	 * 4162/4163.
	 */
	public static final int UPDATEUI_READSHELF_GETADINFO_OK=4160;
	public static final int UPDATEUI_READSHELF_GETADINFO_ERROR=4161;
	public static final int UPDATEUI_GETVERSIONINFO_OK=4162;
	public static final int UPDATEUI_GETVERSIONINFO_ERROR=4163;
	/**用于书城列表信息显示 成功*/
	public static final int UPDATEUI_QUERYBOOKS_RESULT_OK=4164;
	/**用于书城列表信息显示失败*/
	public static final int UPDATEUI_QUERYBOOKS_RESULT_FAIL=4165;
	/**用于书城列表信息显示 错误*/
	public static final int UPDATEUI_QUERYBOOKS_RESULT_ERROR=4166;
	public static final int UPDATEUI_AUTO_CHANGE_BANNER=4167;
	/**网管刊物成功*/
	public static final int UPDATEUI_ENTERPRISEJOURNAL_OK=4168;
	/**网管刊物失败*/
	public static final int UPDATEUI_ENTERPRISEJOURNAL_ERROR=4169;
	/**网管新闻成功*/
	public static final int UPDATEUI_ENTERPRISENEWS_OK=4170;
	/**网管新闻失败*/
	public static final int UPDATEUI_ENTERPRISENEWS_ERROR=4171;
	/**网管新闻更多*/
	public static final int UPDATEUI_ENTERPRISENEWSMORE_OK=4172;
	/**网管新闻更多*/
	public static final int UPDATEUI_ENTERPRISENEWSMORE_ERROR=4173;
	/**网管刊物更多*/
	public static final int UPDATEUI_ENTERPRISEJOURNALMORE_OK=4174;
	/**网管刊物更多*/
	public static final int UPDATEUI_ENTERPRISEJOURNALMORE_ERROR=4175;
	/**杂志文字信息*/
	public static final int UPDATEUI_MAGAZINE_TEXT=4176;
	/**杂志在线下载*/
	public static final int UPDATEUI_MAGAZINE_ONLINE_DOWNLOAD=4177;
	/**
	 * This error code is 4212, not 4178, because 4178 already belongs to
	 * UPDATEUI_GET_ALL_MESSAGE_SUCCESS.
	 */
	public static final int UPDATEUI_MAGAZINE_ONLINE_DOWNLOAD_ERROR=4212;
	/**获取全部消息*/
	public static final int UPDATEUI_GET_ALL_MESSAGE_SUCCESS=4178;
	/**消息为空*/
	public static final int UPDATEUI_GET_MESSAGE_EMPTY=4179;
	/**插删消息成功*/
	public static final int UPDATEUI_INSETT_MESSAGE_SUCCESS=4180;
	/**消息阅读成功*/
	public static final int UPDATEUI_MESSAGE_READ_SUCCESS=4181;
	/**获取资源列表成功*/
	public static final int UPDATEUI_GET_AUDIO_LIST_SUCCESS=4183;
	/**音频播放完成*/
	public static final int UPDATEUI_CURRENT_AUDIO_COMPELETE=4184;
	/**音频更新播放开始时间*/
	public static final int UPDATEUI_UPDATE_START_TIME=4185;
	/**音频更新完成*/
	public static final int UPDATEUI_UPDATE_START_TIME_COMPLETE=4186;
	/**获取ContentTicket成功*/
	public static final int UPDATEUI_GET_DRM_CONTENTTICKET=4187;
	/** 是否选择企业没选择为*/
	public static final int UPDATEUI_CHOOSE_ENTERPRISE=4204;
	public static final int UPDATEUI_NOT_CHOOSE_ENTERPRISE=4205;
	public static final int UPDATEUI_AFTER_ACTIVATE_TO_LOGIN_PAGE=4206;
	public static final int UPDATEUI_AFTER_ACTIVATE_TO_SETTING_PAGE=4207;
	/**按钮*/
	public static final int NOTIFICATION_ITEM_BUTTON_LAST=4190;
	/**
	 * The four notification button codes take 4190 to 4193 in the order last, next, play, cancel.
	 */
	public static final int NOTIFICATION_ITEM_BUTTON_NEXT=4191;
	public static final int NOTIFICATION_ITEM_BUTTON_PLAY=4192;
	public static final int NOTIFICATION_ITEM_BUTTON_CANCLE=4193;
	public static final int UPDATEUI_USER_ACTIVATION_SUCCESS=4194;
	public static final int UPDATEUI_EXPLICITLOGION_SUCCESS=4195;
	
	/**
	 * 4139 fills the gap between UPDATEUI_G_CHECK_PHONE_ERROR at 4138 and
	 * UPDATEUI_ACCOUNT_PASSWORD_ERROR at 4140.
	 */
	public static final int UDPATEUI_ACCOUNT_PASSWORD = 4139;  
	public static final int UPDATEUI_FROM_NOTI_NEWS = 4196;
	public static final int UPDATEUI_FROM_NEWS_TODETAIL = 4197;
	/** 云阅读*/
	public static final int UPDATEUI_CLOUD_COLUMN_READ=4198;
	/**
	 * As with 4212, the cloud column error takes a late free value, 4211, rather than a neighbour
	 * of 4198.
	 */
	public static final int UPDATEUI_CLOUD_COLUMN_READ_ERROR=4211;
	public static final int UPDATEUI_CLOUDREAD=4199;
	public static final int UPDATEUI_CLOUDREAD_MORE=4200;
	public static final int UPDATEUI_READBOOK_SYNC_FINISH=4202;
	public static final int UPDATEUI_ADD_RECOMMENDBOOK=4203;
	public static final int UPDATEUI_ENTER_OFFLINE_READ=4210;
	/**
	 * 4208 and 4209 fill the gap left before UPDATEUI_ENTER_OFFLINE_READ at 4210.
	 */
	public static final int UPDATEUI_DELETE_BOOKMARK_DETAIL=4208;
	public static final int UPDATEUI_DELETE_BOOK_NOTES = 4209;
	
	/**获取书的章节相关信息*/
	public static final int UPDATEUI_LIST = 4236;
	
	public static final int UPDATEUI_LOAD_STOP = 4237;
	
	public static final int UPDATEUI_LOAD_START = 4238;
	
	/**取消图书的下载过程*/
	public static final int UPDATEUI_LOAD_CANCLE = 4239;
	/**开始下载书籍*/
	public static final int UPDATEUI_LOAD_FILE_START = 4240;
	public static final int UPDATEUI_SPLASH_OK = 4241;
	
	public static final int UPDATEUI_LOAD_ERROR = 4246;
	/**
	 * UPDATE_SYNC and the two values after it are 2, 3 and 4, outside the 4096 block. They can
	 * only be compared with each other, not with the message codes.
	 */
	public static final int UPDATE_SYNC = 2;
	/** 不须注册，需要更新*/
	public static final int UPDATE_NO_SYNC_USER = 3;
	/** 不须注册，不须更新*/
	public static final int UPDATE_NO_SYNC_SYSTEM = 4;
	
	public static final int GET_MESSAGE_SUCCESS = 4188;
	
	public static final int UPDATEUI_NEW_RECOMMENT_BOOK=4235;
	/**
	 * 4247 is the highest code in this class.
	 */
	public static final int UPDATEUI_GET_MESSAGE_ERROR=4247;
	
	


}
