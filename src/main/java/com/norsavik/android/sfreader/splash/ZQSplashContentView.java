/*
 * Runs the splash screen: it shows a startup image, refreshes that image in the background and
 * logs the last user in automatically. Construction inflates the layout and requests the current
 * splash image info. It picks the background from the last finished download, its backup copy or
 * the bundled drawable. Event 14 arriving through handleEvent starts initialization.
 * Initialization either logs in the saved user or, after a delay, pops event 12 (login) or 13
 * (guide). Network results reach this view through its ActionListener methods and nested
 * listeners, which only post message codes to the handler mH. mH runs follow-up requests, stores
 * user data and pops event 16, 12 or 13. The current user is shared through ActionConstant's
 * static fields.
 */
package com.norsavik.android.sfreader.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.utils.UIUtil;
import com.quavivex.android.sfreader.cache.DataCache;
import com.brarovan.httpsdk.bean.SplashUpdateInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.CheckRegisterInfoAction;
import com.brarovan.httpsdk.http.face.RegisterByIsmiAndCodeAction;
import com.brarovan.httpsdk.http.face.ZQGetClubAvailableItemAction;
import com.brarovan.httpsdk.http.face.norsavik.GetStartImgAction;
import com.brarovan.httpsdk.http.face.norsavik.QryAccountInfoAction;
import com.brarovan.httpsdk.http.face.norsavik.UserLoginAction;
import com.brarovan.httpsdk.http.face.norsavik.UserLoginCAction;
import com.brarovan.httpsdk.http.face.norsavik.UserLoginWapAction;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.Util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.hzdracom.reader.data.DefaultConsts;
import logic.util.AppConfig;
import logic.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class ZQSplashContentView extends FrameLayout implements ActionListener
{
	Context mContext;
	/**
	 * Minimum time in milliseconds the splash stays up before a login result is acted on; results
	 * earlier than this after enterTime are delayed by the remainder.
	 */
	private static final int DEFAULTC_TIME = 5000;
	/**
	 * Always this view; it is passed to login and registration requests so their results land in
	 * OK, ERROR and HTTPERROR below.
	 */
	protected ActionListener mActionListener;
	private String code;
	/**
	 * Target file of the background download; it is read at startup only when the
	 * download-finished flag is true, so a partly written file is never decoded.
	 */
	private final String path = "data/data/com.norsavik.android.sfreader10000916/splash_bg1.png";
	/**
	 * Holds a copy of the last complete download; it is used whenever the finished flag is false,
	 * for example while a new download is running or after one failed.
	 */
	private final String backupPath = "data/data/com.norsavik.android.sfreader10000916/splash_bg.png";
	/**
	 * GetStartImgListener replaces this with the server result; the 4241 download thread reads
	 * imageUrl and timeStamp from it.
	 */
	private SplashUpdateInfo info = new SplashUpdateInfo();
	private User_Dao userDao;
	/**
	 * Read once from preferences at build time; the timestamp is sent with the image request, and
	 * the URL only decides whether a custom image exists at all.
	 */
	private String oldUrl;
	private String oldTimeStamp;
	/**
	 * Private, so callers obtain instances through newZQSplashContentView.
	 */
	private ZQSplashContentView(Context context)
	{
		super(context);

        mContext = context;
		// 设置actionlistener
		mActionListener = this;

		// Runs after mContext is set, and creates userDao before any event 14 can reach
		// handleInitData.
		buildLayoutTree(context);
	}

	public static ZQSplashContentView newZQSplashContentView(Context context)
	{
		return new ZQSplashContentView(context);
	}

	private void buildLayoutTree(Context context)
	{
		View v = View.inflate(context, R.layout.splash, null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		userDao = new User_Dao(context);
		// 设置启动图片
		oldUrl = SESharedPerferencesUtil.getInstance(context, 0).getSplashImageUrl();
		oldTimeStamp = SESharedPerferencesUtil.getInstance(context, 0).getSplashTimeStamp();
		// Sends the stored timestamp and the screen size as "width*height", e.g. "1080*1920"; the
		// request runs on the dispatcher and reports to GetStartImgListener.
		GetStartImgAction action = new GetStartImgAction(context, oldTimeStamp, ZQUtils.getScreenWidth() + "*"
				+ ZQUtils.getScreenHeight(), "1", new GetStartImgListener());
		ZQThreadDispatcher.dispatch(action);

		// An empty stored URL means there is no custom image (case 4242 clears it), so the bundled
		// drawable is used.
		if(Util.isNotEmpty(oldUrl)) {
			// The flag is set true only after the download thread has written both files and saved
			// the timestamp; case 4241 sets it false when a download starts.
			if (SESharedPerferencesUtil.getInstance(context, 0).getSplashDownloadFinished())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				v.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
						bitmap));
			}
			else{
				File backup = new File(backupPath);
				if(backup.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(backupPath);
					v.setBackground(new BitmapDrawable(context.getResources(),
							bitmap));
				}
				else{
					v.setBackgroundResource(R.drawable.zq_splash_bg);
				}
			}
		}
		else{
			v.setBackgroundResource(R.drawable.zq_splash_bg);
		}
	}

    /**
     * Called for event 14. It requests the club item list in the background, restarts the display
     * timer and chooses between auto-login, the login screen and the guide screen.
     */
    private void handleInitData() {
        Context context = ZQSplashContentView.this.mContext;

        ZQGetClubAvailableItemAction availableItemAction = new ZQGetClubAvailableItemAction(
                context,
                new ActionListenerStub() {
                    @Override
                    public void OK(Object obj) {
                        final Object runnableObj = obj;
                        // The result arrives on the request thread; posting to mH moves the
                        // preference writes onto the handler's thread.
                        ZQSplashContentView.this.mH.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = ZQSplashContentView.this.mContext;
                                JSONArray list = (JSONArray)runnableObj;
                                // The whole list is saved as JSON text, and any element equal to
                                // 12 turns sign-in support on: [3,12] sets it, [3,5] leaves it
                                // unchanged, since it is never set false here.
                                SESharedPerferencesUtil.getInstance(context, 0).setEnterpriseServerType(list.toString());
                                try {
                                    // A non-integer element throws JSONException, which ends the
                                    // scan quietly; the raw list has already been saved.
                                    int size = list.length();
                                    for (int i = 0; i < size; i++) {
                                        int value = list.getInt(i);
                                        if (12 == value) {
                                            SESharedPerferencesUtil.getInstance(context, 0).setIsSupportSignin(true);
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });
                    }
                }
        );
        ZQThreadDispatcher.dispatch(availableItemAction);

        // Restarts the minimum display window that OK and ERROR measure against.
        enterTime = System.currentTimeMillis();
        // 判断版本号是否跟上次一样
        int oldVersion = SESharedPerferencesUtil.getInstance(context, 0).getOldVersion();
        int currVersion = AppConfig.getCurApkVersion();
        // Auto-login is tried only on a repeat launch with the same APK version; a first launch or
        // an upgrade goes to the guide after 3000 ms.
        if (!SESharedPerferencesUtil.getInstance(context, 0).isFirstIn()
                && oldVersion == currVersion) {
            // 获取上次登陆的用户
            UserBean bean = userDao.getLastLoginUserBean();
            // Login needs a network connection, a saved user and a nonzero loginStatus; otherwise
            // the login screen opens after 2000 ms.
            if (NetUtil.isNetworkConnected(context) && bean != null && bean.loginStatus != 0) {
                ActionConstant.user_id = bean.user_id;
                ActionConstant.phone_number = bean.account;
                final String tempEnterpriseId = SESharedPerferencesUtil.getInstance(
                        context, ActionConstant.user_id).getLastLoginEnterpriseId();
                String enterpriseId = tempEnterpriseId;
                // When no enterprise id is stored for this user, the default enterprise number is
                // used.
                if(Utils.isEmpty(enterpriseId)) {
                    enterpriseId = DefaultConsts.enterprise_num;
                }
                ActionConstant.enterprise_number = enterpriseId;
                // The result is reported by action name to OK or ERROR, because mActionListener is
                // this view.
                UserLoginAction action = new UserLoginAction(context, "1", ActionConstant.phone_number,
                        bean.password, mActionListener);
                ZQThreadDispatcher.dispatch(action);
            }
            else {
                mH.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ZQBinder.dispatchPopEvent(context, 12, null, 0);
                    }
                }, 2000);
            }
        } else {
            mH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZQBinder.dispatchPopEvent(context, 13, null, 0);
                }
            }, 3000);
        }

    }

    /**
     * Set at construction and reset in handleInitData; the three successful logins and
     * AuthenticateAction failures are timed from it.
     */
    long enterTime = System.currentTimeMillis();
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view;
     * every message and posted runnable below runs on that thread.
     */
    private Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Context context = ZQSplashContentView.this.mContext;
            switch (what) {
                // RegisterAction succeeded. A WAP login follows only when the carrier check
                // returns 1 and the network type is 3; otherwise nothing more happens.
                case 4118:
                    // 注册成功
                    if (NetUtil.isChinaTelecom(context) == 1 && NetUtil.getNetType(context) == 3) {
                        UserLoginWapAction wapAction = new UserLoginWapAction(context, mActionListener);
                        ZQThreadDispatcher.dispatch(wapAction);
                    }
                    break;
                // AuthenticateAction succeeded, already held to the minimum display time. The user
                // is saved as the last login, cached, and the main screen opens. The account query
                // then fills the profile through case 4130.
                case 4119: {
                    // 登录验证成功
                    ActionConstant.imsi = NetUtil.getImsi(context);
                    userDao.addUser(ActionConstant.user_id,
                            ActionConstant.phone_number, NetUtil.getImsi(context), ActionConstant.pwd, ActionConstant.login_token);
                    userDao.setLastLoginUser(ActionConstant.user_id);
                    DataCache.getInstance().setUserID(ActionConstant.user_id + "");
                    DataCache.getInstance().setPhoneNumber(ActionConstant.phone_number + "");
                    ZQBinder.dispatchPopEvent(context, 16, null, 0);
                    getUserInfo();
                }
                break;
                // Acts only when the carrier check returns 1 on network type 1 or 2. With a code
                // it registers by IMSI; with none it opens the login screen.
                case 4120: {
                    if (NetUtil.isChinaTelecom(context) == 1
                            && (NetUtil.getNetType(context) == 2 || NetUtil
                            .getNetType(context) == 1)) {
                        if (!Utils.isEmpty(code)) {
                            RegisterByIsmiAndCodeAction action = new RegisterByIsmiAndCodeAction(
                                    context, NetUtil.getImsi(context), code,
                                    mActionListener);
                            ZQThreadDispatcher.dispatch(action);
                        } else {
                            ZQBinder.dispatchPopEvent(context, 12, null, 0);
                        }
                    }
                }
                break;
                // RegisterByIsmiAndCodeAction succeeded: the user id is stored in that user's
                // preferences, then an IMSI login is sent.
                case 4121: {
                    SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserID(
                            ActionConstant.user_id);
                    UserLoginCAction ua = new UserLoginCAction(context,
                            NetUtil.getImsi(context), mActionListener);
                    ZQThreadDispatcher.dispatch(ua);
                }
                break;
                // AuthenticateByIsmiAction and CheckRegisterInfoAction successes both save the
                // user and open the main screen, without the account-info query that 4119 runs.
                case 4122:
                case 4128:
                    userDao.addUser(ActionConstant.user_id,
                            ActionConstant.phone_number, NetUtil.getImsi(context), ActionConstant.pwd, ActionConstant.login_token);
                    userDao.setLastLoginUser(ActionConstant.user_id);
                    ZQBinder.dispatchPopEvent(context, 16, null, 0);
                    break;
                // GetSendPhoneNumberAction succeeded: registration is checked against the device
                // IMSI next.
                case 4129:
                    CheckRegisterInfoAction registerInfoAction = new CheckRegisterInfoAction(
                            context, NetUtil.getImsi(context), mActionListener);
                    ZQThreadDispatcher.dispatch(registerInfoAction);
                    break;
                // Sent after QueryAccountInfoListener wrote the profile to per-user preferences;
                // these reads copy it back into the user record in the DAO.
                case 4130:
                    UserBean bean = new UserBean();
                    bean.headImage = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
                            .getUserInfo("FaceUrl");
                    bean.nickName = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
                            .getUserInfo("NickName");
                    bean.sex = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getUserInfo("Sex");
                    bean.account = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getUserInfo("phoneNum");
                    bean.birthday = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getUserInfo("Birthday");
                    userDao.updateUserBean(bean,
                            ActionConstant.user_id);
                    break;
                // AuthenticateByOtherWayAction failed.
                case 4140: {
                    ZQBinder.dispatchPopEvent(context, 12, null, 0);
                }
                break;
                // Failure codes sent by ERROR for the other actions; each one falls back to the
                // login screen.
                case 4132:
                case 4133:
                case 4134:
                case 4135:
                case 4136:
                case 4137:
                case 4138:
                    // 各类请求失败，跳转到登入页面
                    ZQBinder.dispatchPopEvent(context, 12, null, 0);
                    break;
                // AuthenticateByOtherWayAction succeeded: like 4119, but the phone number is not
                // cached and no account query is made.
                case 4139:
                    ActionConstant.imsi = NetUtil.getImsi(context);
                    userDao.addUser(ActionConstant.user_id,
                            ActionConstant.phone_number, NetUtil.getImsi(context), ActionConstant.pwd, ActionConstant.login_token);
                    userDao.setLastLoginUser(ActionConstant.user_id);
                    DataCache.getInstance().setUserID(ActionConstant.user_id + "");
                    ZQBinder.dispatchPopEvent(context, 16, null, 0);
                    break;
                // Any HTTP-level failure from HTTPERROR.
                case 4145:
                    ZQBinder.dispatchPopEvent(context, 12, null, 0);
                    break;
                // New splash info arrived. The flag is cleared first, so a restart during the
                // download shows the backup instead of a partial file at path.
                case 4241:
                    SESharedPerferencesUtil.getInstance(context, 0).setSplashDownloadFinished(false);
                    // The network and file I/O run on a plain thread to keep them off mH's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            HttpURLConnection connection = null;
                            InputStream is = null;
                            FileOutputStream fos = null;
                            FileInputStream in = null;
                            FileOutputStream out = null;
                            try {
                                URL url = new URL(info.imageUrl);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                is = connection.getInputStream();
                                fos = new FileOutputStream(path);
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = is.read(buffer)) != -1) { //将输入流写入文件
                                    fos.write(buffer, 0, len);
                                }
                                fos.close();
                                is.close();
                                connection.disconnect();
                                // After path has been fully written it is copied to backupPath, so
                                // a later interrupted download still leaves a whole image to fall
                                // back on.
                                File file = new File(path);
                                if (file.exists()) {
                                    in = new FileInputStream(path);
                                    out = new FileOutputStream(backupPath);
                                    byte[] bytes = new byte[1024];
                                    int c;
                                    while ((c = in.read(bytes)) != -1) {
                                        out.write(bytes, 0, c);
                                    }
                                    out.close();
                                    in.close();
                                }
                                // The timestamp and flag are saved only when every step above
                                // succeeded. An exception skips them, so the next start uses the
                                // backup and sends the old timestamp again.
                                SESharedPerferencesUtil.getInstance(context, 0).setSplashTimeStamp(info.timeStamp);
                                SESharedPerferencesUtil.getInstance(context, 0).setSplashDownloadFinished(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Releases whatever an exception left open.
                                closeQuietly(fos);
                                closeQuietly(is);
                                closeQuietly(out);
                                closeQuietly(in);
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }
                    }.start();
                    break;
                // Sent for status 1012: clearing the URL makes the next start use the bundled
                // drawable, and timestamp "0" is sent with the next request.
                case 4242://没有启动图数据
                    SESharedPerferencesUtil.getInstance(context, 0).setSplashImageUrl("");
                    SESharedPerferencesUtil.getInstance(context, 0).setSplashTimeStamp("0");
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Only event 14 is handled; other events are ignored.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		if( 14 == nEvent) {
            handleInitData();
		}
	}

	/**
	 * obj is the action name. Each known success becomes a message code, and the three
	 * authentication successes wait out DEFAULTC_TIME: a result 1800 ms after enterTime is sent
	 * 3200 ms later. Unknown names do nothing beyond marking the app online.
	 */
	@Override
	public void OK(Object obj)
	{
		ZQUtils.setOnLineStatus(true);
		String actionName = (String) obj;
		if (actionName.equals("RegisterAction")) {
			mH.sendEmptyMessage(4118);
		}else if (actionName.equals("AuthenticateAction")) {
			if (System.currentTimeMillis() - enterTime < DEFAULTC_TIME) {
				mH.sendEmptyMessageDelayed(4119, DEFAULTC_TIME
						- (System.currentTimeMillis() - enterTime));
			} else {
				mH.sendEmptyMessage(4119);
			}
		} else if (actionName.equals("RegisterByIsmiAndCodeAction")) {
			mH.sendEmptyMessage(4121);
		} else if (actionName.equals("AuthenticateByIsmiAction")) {
			if (System.currentTimeMillis() - enterTime < DEFAULTC_TIME) {
				mH.sendEmptyMessageDelayed(4122, DEFAULTC_TIME
						- (System.currentTimeMillis() - enterTime));
			} else {
				mH.sendEmptyMessage(4122);
			}
		} else if (actionName.equals("CheckRegisterInfoAction")) {
			mH.sendEmptyMessage(4128);
		} else if (actionName.equals("GetSendPhoneNumberAction")) {
			mH.sendEmptyMessage(4129);
		} else if (actionName.equals("AuthenticateByOtherWayAction")) {
			if (System.currentTimeMillis() - enterTime < DEFAULTC_TIME) {
				mH.sendEmptyMessageDelayed(4139, DEFAULTC_TIME
						- (System.currentTimeMillis() - enterTime));
			} else {
				mH.sendEmptyMessage(4139);
			}
		}
	}

	/**
	 * Shows the login error text for the status code, then maps the action name to a failure code.
	 * Only AuthenticateAction failures are held to the minimum display time.
	 */
	@Override
	public void ERROR(int statusCode, String obj)
	{
		String actionName = obj;
	    UIUtil.showMessageText(mContext, mH, ResultCode.getLoginErrorText(statusCode));
		if (actionName.equals("RegisterAction")) {
			mH.sendEmptyMessage(4132);
		} else if (actionName.equals("AuthenticateAction")) {
			if (System.currentTimeMillis() - enterTime < DEFAULTC_TIME) {
				mH.sendEmptyMessageDelayed(4133, DEFAULTC_TIME
						- (System.currentTimeMillis() - enterTime));
			} else {
				mH.sendEmptyMessage(4133);
			}
		}else if (actionName.equals("CheckImsiFromUDBAction")) {
			mH.sendEmptyMessage(4134);
		} else if (actionName.equals("RegisterByIsmiAndCodeAction")) {
			mH.sendEmptyMessage(4135);
		} else if (actionName.equals("AuthenticateByIsmiAction")) {
			mH.sendEmptyMessage(4136);
		} else if (actionName.equals("CheckRegisterInfoAction")) {
			mH.sendEmptyMessage(4137);
		} else if (actionName.equals("GetSendPhoneNumberAction")) {
			mH.sendEmptyMessage(4138);
		} else if (actionName.equals("AuthenticateByOtherWayAction")) {
			mH.sendEmptyMessage(4140);
		}
	}

	@Override
	public void HTTPERROR(int errorType)
	{
		// 网络请求出错，跳转到登入页面
		mH.sendEmptyMessage(4145);
	}


	/**
	 * Skips null and swallows IOException, so one failed close does not stop the remaining
	 * cleanup.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Asks for the account details of the current phone number and enterprise;
	 * QueryAccountInfoListener handles the reply.
	 */
	private void getUserInfo()
	{
		QryAccountInfoAction infoAction = new QryAccountInfoAction(mContext,
				ActionConstant.phone_number, AppConfig.getEnterpriseId(), new QueryAccountInfoListener());
		ZQThreadDispatcher.dispatch(infoAction);
	}

	/**
	 * Writes the returned profile into preferences scoped to ActionConstant.user_id, then posts
	 * 4130 so the DAO copy is updated on mH's thread.
	 */
	private class QueryAccountInfoListener extends ActionListenerStub
	{

		@Override
		public void OK(Object obj)
		{
			Context context = ZQSplashContentView.this.mContext;
			UserBean bean = (UserBean) obj;
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo(
					"phoneNum", bean.account);
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo(
					"NickName", bean.nickName);
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo(
					"score", bean.account);
			// Sex "1" and "2" store the male and female labels with codes "1" and "2"; any other
			// value stores the private label and code "-1".
			if (bean.sex.equals("1")) {
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
						.setUserInfo("Sex", "男");
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserSex("1");
			} else if (bean.sex.equals("2")) {
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
						.setUserInfo("Sex", "女");
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserSex("2");
			} else {
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
						.setUserInfo("Sex", "保密");
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
						.setUserSex("-1");
			}
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo("Age",
					bean.age);
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo("Birthday",
					bean.birthday);
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo("FaceUrl",
					bean.headImage);
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo("account",
					bean.account);
			SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserInfo("closeTime",
					bean.closeTime);
			mH.sendEmptyMessage(4130);
		}
	}

	private class GetStartImgListener extends ActionListenerStub
	{
		@Override
		public void OK(Object obj)
		{
			// A null result leaves the current image and info untouched, and no download starts.
			if (obj != null)
			{
				info = (SplashUpdateInfo) obj;
				mH.sendEmptyMessage(4241);
			}
		}

		@Override
		public void ERROR(int statusCode, String obj)
		{
			// Only status 1012 clears the stored image settings; other errors keep them, so the
			// cached image keeps showing.
			if (statusCode == 1012)
			{
				mH.sendEmptyMessage(4242);
			}
		}
	}
}
