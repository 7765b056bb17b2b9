package logic.action;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import base.tina.core.task.timer.TimerTask;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.MainActivity;
import com.norsavik.android.sfreader.activity.NotiActivity;
import com.norsavik.android.sfreader.activity.WebActivity;
import com.norsavik.android.sfreader.info.ZQSystemNoticeActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.bookstore.LookAsideDetailActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryBookMsgAction;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.util.Util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.hzdracom.reader.bean.MessageInfo;
import logic.util.Utils;

/**
 * Timer task that polls for unread messages of the last logged-in user, shows each as a
 * notification, and opens the matching screen when one is tapped.
 */
public class GetNotiTimeTask extends TimerTask {

	public static final String MESSAGE_INFO_OBJECT = "messageinfoobject";

	private static final String NOTIFY_CLICK_TOKEN = "notifyclicktoken";

	/**
	 * 130 random bits printed in base 32, at most 26 characters, made once per instance. Clicks
	 * carrying another token are dropped, so only notifications built by this instance open
	 * screens.
	 */
	private final String notifyClickToken = new BigInteger(130,
			new SecureRandom()).toString(32);

	private String UserID;
	private Context context;
	private UserBean user;
	private Intent Have_New_Message;

	private Handler mH;

	public GetNotiTimeTask(int millisecond, Context c, Handler h) {
		super(millisecond);
		context = c;
		mH = h;
		Have_New_Message = new Intent("Have_New_Message_Flag");

		NotifyClick notify = new NotifyClick();
		// Clicks reach gotoNotifyUI through this receiver, registered on the context passed in.
		c.registerReceiver(notify, new IntentFilter("NotifyClick"));
		// Taken at construction; showNotification refreshes it only while it is empty.
		UserID = ActionConstant.phone_number;
	}

	@Override
	public int getSerialNum() {
		return 0;
	}

	@Override
	protected boolean doTimeMethod() {
		// The user is reloaded on each tick, so a new login is picked up without a new task.
		user = new User_Dao(context).getLastLoginUserBean();
		// No query runs without an account and a non-zero user id. Otherwise the global user id
		// and phone number are overwritten with this user's.
		if (Utils.isNotEmpty(user.account) && user.user_id != 0L) {
			ActionConstant.user_id = user.user_id;
			ActionConstant.phone_number = user.account;
			QryBookMsgAction action = new QryBookMsgAction(
					context,
					user.account,
					"3",
					"30",
					From_tag_enum.MSGNOTICE,
					SESharedPerferencesUtil.getInstance(context,
							ActionConstant.user_id).getLastNotiMsgtime(),
					new NotiMsgListener());
			ZQThreadDispatcher.dispatch(action);
		}
		return false;
	}

	/**
	 * Notification.Builder exists from API level 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNotification(MessageInfo msgInfo) {

		if (TextUtils.isEmpty(UserID)) {
			UserID = ActionConstant.phone_number;
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent("NotifyClick");
		// Limited to this app's package; the token is what lets gotoNotifyUI accept it.
		notificationIntent.setPackage(context.getPackageName());
		notificationIntent.putExtra(NOTIFY_CLICK_TOKEN, notifyClickToken);
		notificationIntent.putExtra(MESSAGE_INFO_OBJECT, msgInfo);
		// The message id is the request code, so each message gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras when an id repeats.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context,
				msgInfo.id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context);

		builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_noti_reader)
				.setWhen(System.currentTimeMillis()).setTicker(msgInfo.title)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle(msgInfo.title)
				.setContentText(msgInfo.shortMsg);

		Notification n = builder.getNotification();

		n.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.noti_layout);
		contentView.setImageViewResource(R.id.noti_image,
				R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.noti_text, msgInfo.shortMsg);

		// The custom layout replaces the builder's standard content view.
		n.contentView = contentView;

		// A repeated message id replaces the earlier notification instead of adding one.
		mNotificationManager.notify(msgInfo.id, n);

		context.sendBroadcast(Have_New_Message);
	}

	class NotiMsgListener implements ActionListener {

		@Override
		public void OK(final Object obj) {
			// Runs on the handler's thread. A null result is ignored.
			mH.post(new Runnable() {

				@Override
				public void run() {
					if (obj == null) {
						return;
					}
					boolean setTime = false;
					@SuppressWarnings("unchecked")
					ArrayList<MessageInfo> list = (ArrayList<MessageInfo>) obj;
					for (int i = 0; i < list.size(); i++) {
						MessageInfo msgInfo = list.get(i);
						// Only unread messages are shown. The saved time comes from the first
						// unread message in list order: unread items at times 100 and 200 store
						// 100.
						if (msgInfo.read == 0) {
							showNotification(msgInfo);
							if (setTime == false) {
								setTime = true;
								SESharedPerferencesUtil
										.getInstance(context,
												ActionConstant.user_id)
										.setLastNotiMsgtime(
												msgInfo.lastMsgTime);
							}
						}
					}
				}
			});
		}

		/**
		 * Errors are dropped and the saved time stays, so the next tick asks again from the same
		 * point.
		 */
		@Override
		public void ERROR(int errorCode, String errorMsg) {

		}

		@Override
		public void HTTPERROR(int errorCode) {

		}
	}

	class NotifyClick extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			gotoNotifyUI(intent);
		}
	}

	private void gotoNotifyUI(Intent intent) {
		// Intents without this instance's token are ignored.
		if (!notifyClickToken.equals(intent.getStringExtra(NOTIFY_CLICK_TOKEN))) {
			return;
		}
		MessageInfo myMsgInfo = (MessageInfo) intent
				.getSerializableExtra(MESSAGE_INFO_OBJECT);
		if (myMsgInfo != null) {
			Intent intent1 = changeIntent(myMsgInfo);
			// When the app is not running, MainActivity starts instead and receives the target
			// intent as an extra. NEW_TASK is set because the context may not be an Activity.
			if (ZQUtils.checkWhetherAppIsAlive(context)) {
				context.startActivity(intent1);
			} else {
				Intent i = new Intent();
				i.setClass(context, MainActivity.class);
				i.putExtra("zq_from_noti_n", true);
				i.putExtra("zq_intent_noti", intent1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}

	Intent changeIntent(MessageInfo info) {
		Intent intent = new Intent();
		// A non-empty addressUrl always opens the web page, whatever the type.
		if (Util.isNotEmpty(info.addressUrl)) {
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", info.addressUrl);
			intent.putExtra("title", info.title);
			intent.putExtra("from_tag", From_tag_enum.MSGNOTICE.getValue());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			switch (info.type) {
			case 0:
				intent.setClass(context,
						ZQEnterpriseInformationInfoActivity.class);
				intent.putExtra("message_id", info.contentId + "");
				intent.putExtra("message_title", info.contentId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 4:
				intent.setClass(context, ZQSystemNoticeActivity.class);
				intent.putExtra("from", 4);
				intent.putExtra("notice", info.content);
				intent.putExtra("title", info.title);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 6:
				intent.setClass(context, VideoPlayActivity.class);
				intent.putExtra("message_id", info.contentId + "");
				intent.putExtra("message_title", info.title);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 1:
			case 8:
				intent.setClass(context, NotiActivity.class);
				intent.putExtra("contentid", info.contentId);
				// Book fields are copied from the first book only, and only when the list is
				// non-empty.
				if (info.booklist.size() > 0) {
					intent.putExtra("firstSortId",
							info.booklist.get(0).firstSortId);
					intent.putExtra("secondSortId",
							info.booklist.get(0).secondSortId);
					intent.putExtra("columnId", info.booklist.get(0).columnId);
					intent.putExtra("editorRecommend",
							info.booklist.get(0).editorRecommend);
					intent.putExtra("logoUrl", info.booklist.get(0).logoUrl);
					intent.putExtra("name", info.booklist.get(0).name);
					intent.putExtra("booktype", info.booklist.get(0).bookType2);
					intent.putExtra("firstSortName",
							info.booklist.get(0).firstSortName);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 7:
				intent.setClass(context, TopicDetailActivity.class);
				intent.putExtra("message_id", info.contentId + "");
				intent.putExtra("message_title", info.title);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 9:
				intent.setClass(context, LookAsideDetailActivity.class);
				intent.putExtra("file_id", info.contentId);
				intent.putExtra("message_title", info.title);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			// Unknown types leave the intent without a component.
			default:
				break;
			}
		}

		intent.putExtra("Running",
				ZQUtils.checkWhetherAppIsAlive(context));
		intent.putExtra("MsgId", info.id);
		intent.putExtra("UserID", UserID);

		// Building the intent for an unread message also reports it as read to the server.
		if (info.read == 0) {
			intent.putExtra("NoRead_MsgViewId", String.valueOf(info.msgViewId));
			ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(context,
					String.valueOf(info.msgViewId), From_tag_enum.MSGNEWS,
					new EmptyActionListener()));
		}

		return intent;
	}
}
