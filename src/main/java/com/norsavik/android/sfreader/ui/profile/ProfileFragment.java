/*
 * Builds the profile page: avatar, name, balance, read time, note count, task count,
 * unread-message tag and image cache size, plus click targets that mostly forward a numeric code
 * to ZQBinder.dispatchPopEvent. All refreshing goes through the Handler mH. Message 0 recomputes
 * the cache size from the image folder. Message 1 runs dispatchQueryIfNeeded, which redraws from
 * stored preferences and starts five background actions whose results are posted back to mH to
 * update views and store account data. buildLayoutTree sends the first message 1 once the views
 * exist, and handleEvent sends later ones in response to outside events.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.bookstore.BookShopActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.TagImageView;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.UserIntegrationInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.ZQGetUserExperienceAction;
import com.brarovan.httpsdk.http.face.ZQGetUserTaskListAction;
import com.brarovan.httpsdk.http.face.norsavik.QryAccountInfoAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBookNoteListAction;
import com.brarovan.httpsdk.http.face.norsavik.QryUnReadTotalAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import logic.action.AddViewPointAction;
import logic.bean.MyBookNoteResult;
import logic.bean.UserBean;
import logic.bean.ZQBookNoteInfo;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.ImageUtil;
import logic.util.SDcardUtil;
import logic.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends ViewPagerFragment {

  Context mContext;
  Dialog mConfirmDialog;
  View v;
  /**
   * Handed to the sign-in click as the BinderData object; it starts as an empty instance.
   */
  private UserIntegrationInfo mUserIntegrationInfo = new UserIntegrationInfo();
  private TextView rightBtn;
  private TagImageView messageIv;
  private TextView userTitleName;

  /**
   * Messages 0 and 1 are the two refresh requests, and other codes are ignored. Queuing them
   * instead of calling directly lets handleEvent cancel or delay a pending query.
   */
  protected Handler mH = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      int what = msg.what;
      switch (what) {
        case 0:
          updateCacheSize();
          break;
        case 1:
          dispatchQueryIfNeeded();
          break;
        default:
          break;
      }
    }

  };

  public static ProfileFragment newInstance() {
    ProfileFragment fragment = new ProfileFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // rootView is kept across onCreateView calls, so inflation and initView run once and listeners
    // are not attached twice.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_profile, container, false);
      initView(rootView);
    }
    return rootView;
  }

  private void initView(View rootView) {
    v = rootView;
    mContext = getActivity();
    userTitleName = (TextView) rootView.findViewById(R.id.zq_user_name);
    ViewGroup profileLayout = (ViewGroup) rootView.findViewById(R.id.profile_layout);
    // From API 19 the profile layout gets a top margin equal to the status bar height, so its
    // content starts below the status bar.
    if (Build.VERSION.SDK_INT >= 19) {
      int statusHeight = getStatusBarHeight(getActivity());
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) profileLayout
          .getLayoutParams();
      layoutParams.setMargins(0, statusHeight, 0, 0);
    }
    buildLayoutTree(getActivity());
  }

  @Override
  protected void onFragmentVisible(boolean isVisible, boolean isFirst) {

  }

  private void buildLayoutTree(final Context c) {

    messageIv = (TagImageView) v.findViewById(R.id.zqAccountUserMessageTag);
    // The unread tag starts hidden until QryUnReadTotalAction reports a count above 0.
    messageIv.hideTag();

    // Most entries below only pass a fixed code and the context to ZQBinder.dispatchPopEvent; the
    // download entry instead records a view point and starts ZQBookDownloadActivity itself.
    v.findViewById(R.id.zqAccountUserMessage).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 47, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountUserFootprint).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 68, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountUserDownload).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AddViewPointAction.start("userProfileDownloadOpen");
        Intent intent = new Intent(c, ZQBookDownloadActivity.class);
        startActivity(intent);
      }
    });

    v.findViewById(R.id.zqAccountUserInfo).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 23, null, 0);
      }
    });

    // The avatar and the user info area send the same code, so both lead to the same target.
    v.findViewById(R.id.zqAccountUserAvatar).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 23, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountPushSet).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 30, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountAbout).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 32, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountClearCache).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A size of 0 or less counts as no cache and only shows a toast; this includes the 0
        // returned when the size lookup throws.
        long sumSize = confirmCacheFileSize();
        if (0 >= sumSize) {
          Utils.showToast(c, "暂无缓存！");
        } else {
          showClearCacheConfirmDialog();
        }
        // The cache size label is refreshed after every click, whether or not the dialog was
        // shown.
        mH.sendEmptyMessage(0);
      }
    });

    v.findViewById(R.id.zqAccountUserBalanceLayout).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        BookShopActivity.start(getActivity(), "纸质书");
      }
    });

    v.findViewById(R.id.zqAccountUserReadTimeLayout).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 37, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountUserTask).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 50, null, 0);
      }
    });

    v.findViewById(R.id.zqAccountUserNoteNumberLayout).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 52, null, 0);
      }
    });
    v.findViewById(R.id.zqAccountCode).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 53, null, 0);
      }
    });
    // Sign-in and points, as the older ZQAccountMainView offered them: the host opens ZQUserSignActivity.
    rightBtn = (TextView) v.findViewById(R.id.zqAccountUserIntegral);
    // Passes mUserIntegrationInfo as the event object; whether this button is visible at all is
    // decided in dispatchQueryIfNeeded from the sign-in support flag.
    rightBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZQBinder.dispatchPopEvent(c, 49, new ZQBinder.BinderData().setObject(mUserIntegrationInfo), 0);
      }
    });
    // Starts the first data refresh only after every view that dispatchQueryIfNeeded touches has
    // been looked up.
    mH.sendEmptyMessage(1);
  }

  @Override
  public void handleEvent(int nEvent, ZQBinder.BinderData data) {
    // Any pending query is dropped first, so a burst of events leads to one query: two
    // delayed-type events 500 ms apart run a single query 1000 ms after the second one.
    mH.removeMessages(1);
    if (14 == nEvent) {
      mH.sendEmptyMessage(0);
      mH.sendEmptyMessage(1);
    } else if (12298 == nEvent) {
      mH.sendEmptyMessageDelayed(1, 1000);
    } else if (12303 == nEvent) {
      mH.sendEmptyMessageDelayed(1, 1000);
    } else if (12305 == nEvent) {
      mH.sendEmptyMessageDelayed(1, 1000);
    } else if (12310 == nEvent) {
      mH.sendEmptyMessageDelayed(1, 1000);
    } else if (12311 == nEvent) {
      mH.sendEmptyMessageDelayed(1, 1000);
    } else if (4224 == nEvent || 12295 == nEvent) {
      mH.sendEmptyMessage(1);
    }
  }

  protected void setUserInfo() {

    Context c = mContext;
    ImageView ivUser = (ImageView) v.findViewById(R.id.zqAccountUserAvatar);
    // Reads the values stored per user_id that the account callback in dispatchQueryIfNeeded
    // writes; setUserInfo runs before that query, so freshly fetched values appear on the next
    // refresh.
    SESharedPerferencesUtil preferences =
        SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id);
    String faceUrl = preferences.getUserInfo("FaceUrl");
    if (!Utils.isEmpty(faceUrl)) {
      try {
        // The loaded image is made round before display; if the loader throws, or no URL is
        // stored, the default avatar is shown instead.
        ImageUtil.loadWebUrl(faceUrl, ivUser, new ImageLoadingListener() {

          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {

          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Bitmap b = Utils.getRoundBitmap(loadedImage);
            ivUser.setImageBitmap(b);
          }
        });
      } catch (Exception e) {
        ivUser.setImageResource(R.drawable.zq_user_avatar_default);
      }
    } else {
      ivUser.setImageResource(R.drawable.zq_user_avatar_default);
    }

    String userName = preferences.getUserInfo("NickName");
    // The displayed name falls back from NickName to the login name and then to phoneNum, taking
    // the first non-empty one.
    if (userName.isEmpty()) {
      userName = preferences.getLoginName();
    }
    if (userName.isEmpty()) {
      userName = preferences.getUserInfo("phoneNum");
    }
    userTitleName.setText(userName);
    String remainder = preferences.getUserInfo("remainder");
    View layout = v.findViewById(R.id.zqAccountUserBalanceLayout);
    // The balance row is hidden when no remainder is stored, and otherwise shows the stored text
    // as is.
    if (TextUtils.isEmpty(remainder)) {
      layout.setVisibility(View.GONE);
    } else {
      layout.setVisibility(View.VISIBLE);
      TextView textView = (TextView) v.findViewById(R.id.zqAccountUserBalance);
      textView.setText(preferences.getUserInfo("remainder"));
    }
  }

  protected long confirmCacheFileSize() {
    long sumSize = 0;
    // The cache measured here and cleared in tryToClearCache is the image folder from SDcardUtil;
    // any exception while summing yields 0.
    File file = SDcardUtil.getImagePath();
    try {
      sumSize = FileUtil.getFolderSize(file);
    } catch (Exception e) {

    }
    return sumSize;
  }

  protected void updateCacheSize() {
    TextView tvCacheSize = (TextView) v.findViewById(R.id.zqAccountCacheSize);
    // Formatting of the byte count into a readable size is left to FileUtil.FormatFileSize.
    tvCacheSize.setText(FileUtil.FormatFileSize(confirmCacheFileSize()));
  }

  protected void dispatchQueryIfNeeded() {
    // Redraws from stored values first, then shows the sign-in button only when the stored flag
    // says sign-in is supported.
    setUserInfo();
    rightBtn.setVisibility(SESharedPerferencesUtil.getInstance(mContext, 0).getIsSupportSignin() ? View.VISIBLE : View.GONE);
    final Context c = mContext;
    // The five actions below are dispatched one after another without waiting for replies; their
    // callbacks post view work to mH, so views are only touched on that handler's thread, in
    // whatever order the replies arrive.
    ZQThreadDispatcher.dispatch(new QryAccountInfoAction(c, ActionConstant.phone_number,
        AppConfig.getEnterpriseId(), new ActionListenerStub() {

      @Override
      public void OK(final Object obj) {
        final UserBean user = (UserBean) obj;

        mH.post(new Runnable() {

          @Override
          public void run() {
            Context c = mContext;
            SESharedPerferencesUtil prefs =
                SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id);
            // The account value is stored under both score and phoneNum, and phoneNum is the last
            // fallback for the displayed name in setUserInfo.
            prefs.setUserInfo("score", user.account); // 积分
            prefs.setUserInfo("phoneNum", user.account);
            prefs.setUserInfo("NickName", user.nickName); // 昵称
            // Sex codes 1 and 2 map to the labels 男 and 女, with the same code kept through
            // setUserSex; any other value is stored as 保密 with code -1.
            if (user.sex.equals("1")) { // 性别
              prefs.setUserInfo("Sex", "男"); // 性别
              prefs.setUserSex("1");
            } else if (user.sex.equals("2")) {
              prefs.setUserInfo("Sex", "女"); // 性别
              prefs.setUserSex("2");
            } else {
              prefs.setUserInfo("Sex", "保密"); // 性别
              prefs.setUserSex("-1");
            }
            prefs.setUserInfo("Age", user.age); // 年龄
            prefs.setUserInfo("Birthday", user.birthday); // 生日
            prefs.setUserInfo("FaceUrl", user.headImage); // 头像地址
            prefs.setUserInfo("account", user.account); // 会员账号
            prefs.setUserInfo("closeTime", user.closeTime); // 截止时间
            prefs.setUserInfo("remainder", user.remainder); // 余额
            TextView times = (TextView) v.findViewById(R.id.zqAccountUserDeadlineDate);
            // closeTime is parsed as a long and formatted by Utils.getAccountFormatTime for the
            // deadline label.
            times.setText(Utils.getAccountFormatTime(Long.parseLong(user.closeTime)));
          }
        });
      }
    }));
    ZQThreadDispatcher.dispatch(new ZQGetUserExperienceAction(c, new ActionListenerStub() {

      @Override
      public void OK(final Object obj) {
        final JSONObject bean = (JSONObject) obj;

        mH.post(new Runnable() {

          @Override
          public void run() {
            try {
              // Only total.readTime is shown; on a JSONException the label keeps its earlier text.
              JSONObject total = bean.getJSONObject("total");
              TextView times = (TextView) v.findViewById(R.id.zqAccountUserReadTime);
              times.setText("" + total.getInt("readTime"));
            } catch (JSONException e) {
            }

          }
        });
      }
    }));
    // Requests page 1 with up to 1000 notes, so the sum below covers only the notes on that one
    // page.
    ZQThreadDispatcher.dispatch(new QryBookNoteListAction(c, ActionConstant.phone_number,
        AppConfig.getEnterpriseId(), 1, 1000, new ActionListenerStub() {

      @Override
      public void OK(Object obj) {
        final MyBookNoteResult r = (MyBookNoteResult) obj;
        if (null != r) {
          mH.post(new Runnable() {

            @Override
            public void run() {
              // Adds up noteDetailCount over the returned notes: counts 3 and 5 show 8条.
              int just = 0;
              final ArrayList<ZQBookNoteInfo> infos = r.getBookNoteInfos();
              for (ZQBookNoteInfo info : infos) {
                just += Integer.parseInt(info.getNoteDetailCount());
              }
              TextView count = (TextView) v.findViewById(R.id.zqAccountUserNoteNumber);
              count.setText(just + "条");
            }
          });
        }

      }
    }));
    // Only page.totalNum of the task list is used; with 0 tasks the label is left untouched, so an
    // earlier count stays visible.
    ZQThreadDispatcher.dispatch(new ZQGetUserTaskListAction(c, 0, 10, new ActionListenerStub() {

      @Override
      public void OK(Object obj) {
        final JSONObject bean = (JSONObject) obj;
        if (bean != null) {
          mH.post(new Runnable() {

            @Override
            public void run() {
              try {
                JSONObject page = bean.getJSONObject("page");
                int totalNum = page.getInt("totalNum");
                if (totalNum > 0) {
                  TextView task = (TextView) v.findViewById(R.id.zqAccountUserTaskCount);
                  task.setText("(" + totalNum + ")");
                }
              } catch (JSONException e) {
              }

            }
          });
        }

      }
    }));
    ZQThreadDispatcher
        .dispatch(new QryUnReadTotalAction(c, new ActionListenerStub() {
          @Override
          public void OK(final Object o) {
            mH.post(new Runnable() {

              @Override
              public void run() {
                // The reply is read as an integer through toString; a count above 0 shows the
                // message tag, otherwise the tag is hidden.
                int count = Integer.parseInt(o.toString());
                if (count > 0) {
                  messageIv.showTag();
                } else {
                  messageIv.hideTag();
                }
              }
            });
          }
        }));
  }

  protected void showClearCacheConfirmDialog() {
    // The cast needs mContext to be an Activity, which initView ensures by taking it from
    // getActivity(). Confirm dismisses and then clears the cache, cancel only dismisses;
    // mConfirmDialog is assigned before show, so both listeners can reach it.
    mConfirmDialog = CommonUtil.createSpecialConfirmDialog2((Activity) mContext,
        R.string.zq_account_clearcache_confirm, new CommonUtil.ConfirmListener() {

          @Override
          public void onClick(View v) {
            mConfirmDialog.dismiss();
            tryToClearCache();
          }
        }, new CommonUtil.CancelListener() {

          @Override
          public void onClick(View v) {
            mConfirmDialog.dismiss();
          }
        }, R.string.sure, R.string.cancel);
    mConfirmDialog.show();
  }

  protected void tryToClearCache() {
    File file = SDcardUtil.getImagePath();
    try {
      // The image folder's contents are deleted through FileUtil; an IOException skips the success
      // toast, and the size label is refreshed in both cases.
      FileUtil.deleteFolderFile(file.getPath(), false);
      Utils.showToast(mContext, "清除缓存成功！");
    } catch (IOException e) {

    }
    mH.sendEmptyMessage(0);
  }

}
