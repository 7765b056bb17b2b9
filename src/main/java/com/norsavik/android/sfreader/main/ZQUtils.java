/*
 * ZQUtils is a static holder for app-wide state and helpers. init must run first: it caches screen
 * metrics and decodes default cover bitmaps, and the getters and dp2px read those values.
 * setMainActivity caches the status bar height. Other fields hold flags and the last scanned or
 * synced objects that other screens set and read. The rest are stateless helpers: count and size
 * formatters, a router that picks a detail screen from book type fields, image loading through
 * Universal Image Loader, and reading-click counting, player teardown, toolbar setup and NIM
 * notification strings.
 */
package com.norsavik.android.sfreader.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.FocusNewsDetailActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.CountDownObserver;
import com.norsavik.android.sfreader.play.PlayManager;
import com.norsavik.android.sfreader.play.PlayService;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.bookstore.LookAsideDetailActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.util.DensityUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.AddClickAction;
import com.brarovan.httpsdk.http.face.norsavik.QryRecommendBookListAction;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logic.bean.RecommendBook;
import logic.bean.ZQCommentBean;
import logic.hzdracom.reader.data.SharedStatic;
import logic.util.NetWorkUtil;
import logic.util.Utils;

/**
 * 系统的静态设置。
 */
public class ZQUtils
{
    /**
     * 带屏幕信息的初始化。
     * @param ctx
     */
    public static void init(Context ctx) {
        // Screen metrics are read once and cached in statics. Until init runs, width, height and
        // density are 0, so dp2px returns 0 for every input.
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mertrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mertrics);
        mScreenWidth = mertrics.widthPixels;
        mScreenHeight = mertrics.heightPixels;
        mScreenDensity = mertrics.density;
        mScreenDensityDpi = mertrics.densityDpi;
        // 初始化通用默认图标。
        mDefaultBookCover = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.zq_book_cover_default);
        // Each default cover is decoded once here and shared by every caller through the getters
        // below. Each stays null until init has run.
        mDefaultShelfSwitchCover = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.zq_shelf_switch_icon);
        mDefaultNewsCover = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.zq_news_default_cover);
        mDefaultFocusNewsCover = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.focus_news_default);
    }

    /**
     * 根据分辨率计算屏幕实际像素值。
     */
    public static int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, density 1.5 and dp 3 give 4.5 + 0.5 = 5.0, which is 5, and dp 5 gives 7.5 + 0.5
        // = 8.
        return (int)(dp*mScreenDensity + 0.5f);
    }

    // -----------------------------------------------------------------------------------------
    // 屏幕信息的缓存器。
    static int mScreenWidth;
    static int mScreenHeight;
    static float mScreenDensity;
    static int mScreenDensityDpi;
    /**
     * These getters return 0 until init has copied in the display metrics.
     */
    public static int getScreenWidth(){return mScreenWidth;}
    public static int getScreenHeight(){return mScreenHeight;}
    public static float getScreenDensity(){return mScreenDensity;}
    public static int getScreenDensityDpi(){return mScreenDensityDpi;}

    // -----------------------------------------------------------------------------------------
    // 通用图片读取。
    static Bitmap mDefaultBookCover = null;             // 书籍默认封面。
    static Bitmap mDefaultShelfSwitchCover = null;      // 书架切换缓冲页员封面。
    static Bitmap mDefaultNewsCover = null;             // 档期默认新闻列表封面
    static Bitmap mDefaultFocusNewsCover = null;        // 焦点图默认封面。
    /**
     * These return the bitmaps decoded in init, or null if init has not run yet.
     */
    public static Bitmap getDefaultBookCover() {return mDefaultBookCover;}
    public static Bitmap getDefaultShelfSwitchCover() {return mDefaultShelfSwitchCover;}
    public static Bitmap getDefaultNewsCover(){return mDefaultNewsCover;}
    public static Bitmap getDefaultFocusNewsCover(){return mDefaultFocusNewsCover;}

    // -----------------------------------------------------------------------------------------
    // 网络状态。
    // 当前的网络是否可连接（即网络是否可用）。
    static boolean mOnlineStatus = true;
    /**
     * The flag starts as true, so the app reports online until setOnLineStatus(false) is called.
     * Nothing here probes the network itself.
     */
    public static boolean getOnLineStatus() {return mOnlineStatus;}
    public static void setOnLineStatus(boolean status) {
        mOnlineStatus = status;
    }

    // -----------------------------------------------------------------------------------------
    // 程序内升级。
    static boolean mUpdateStatus = false;
    /**
     * The flag starts as false and changes only through setUpdateStatus.
     */
    public static boolean getUpdateStatus() {return mUpdateStatus;}
    public static void setUpdateStatus(boolean value) {mUpdateStatus = value;}

    // -----------------------------------------------------------------------------------------
    // 主Activity
    static ZQMainActivity mMainActivity;
    public static ZQMainActivity getMainActivity(){return mMainActivity;}
    public static void setMainActivity(ZQMainActivity activity)
    {
        // The activity is held in a static field, so it stays reachable until another activity
        // replaces it.
        mMainActivity = activity;

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the status bar height once the window has been
        // laid out. Before layout the frame is still empty and top reads 0.
        mStatusBarHeight = frame.top;
        // If the measured height is 0, a 20dp fallback is used, converted with the activity's own
        // density through DensityUtil rather than the cached mScreenDensity.
        if (mStatusBarHeight == 0)
            mStatusBarHeight = DensityUtil.dip2px(activity, 20);
    }

    // StatusBar 高度，主要用于透明标题栏的定位。
    static int mStatusBarHeight;
    /**
     * This returns 0 until setMainActivity has run.
     */
    public static int getStatusBarHeight(){return mStatusBarHeight;}

    // 是否有新版本发布。
    static boolean mHasNewVersionCome = false;
    public static boolean hasNewVersionCome(){return mHasNewVersionCome;}
    /**
     * Nothing in this class clears the flag once it has been set.
     */
    public static void setNewVersionCome(){mHasNewVersionCome = true;}

    // -----------------------------------------------------------------------------------------
    // 当前一个同步下来的，负责人的企业信息。
    static NewEnterpriseInfo.NewEnterpriseColumn mClubEnterpriseColumnInfo;
    /**
     * This holds whatever value was last passed to the setter, or null before any call.
     */
    public static NewEnterpriseInfo.NewEnterpriseColumn getClubEnterpriseColumnInfo(){return mClubEnterpriseColumnInfo;}
    public static void setClubEnterpriseColumnInfo(NewEnterpriseInfo.NewEnterpriseColumn value)
    {
        mClubEnterpriseColumnInfo = value;
    }

    // -----------------------------------------------------------------------------------------
    // 格式化当前时间。
    static public String formatCurrentTime(SimpleDateFormat formater)
    {
        Date now = new Date();
        // The caller's formatter is used exactly as given, with its pattern and time zone.
        return formater.format(now);
    }

    // -----------------------------------------------------------------------------------------
    // 纠正ListView的布局。
    static public void setListViewHeightBasedOnChildren(ListView list)
    {
        // The list must already have an adapter. Each row is built with a null convertView, so
        // every item is inflated anew just to measure it. measure(0, 0) passes UNSPECIFIED specs,
        // so each row reports its natural height.
        ListAdapter la = list.getAdapter();
        int h = 0;
        for (int i = 0; i < la.getCount(); ++i) {
            View itm = la.getView(i, null, list);
            itm.measure(0, 0);
            h += itm.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. Math.max keeps an empty adapter at
        // height 0 instead of minus one divider. Example: 3 rows of 40px with a 2px divider give
        // 120 + 2*2 = 124.
        lp.height = h + (list.getDividerHeight() * Math.max(0, la.getCount() - 1));
        list.setLayoutParams(lp);
    }

    // -----------------------------------------------------------------------------------------
    // 最后一次扫描的书籍信息。
    static ZQBookInfo mQrcodeBookInfo;
    /**
     * This holds the book from the most recent scan, replaced on each set, and null before any.
     */
    public static ZQBookInfo getQrcodeBookInfo(){return mQrcodeBookInfo;}
    public static void setQrcodeBookInfo(ZQBookInfo bookInfo){mQrcodeBookInfo = bookInfo;}

    // -----------------------------------------------------------------------------------------
    // 类型转换相关功能。
    static public long convertChapterIdWithLong(String chapterid)
    {
        // Null, empty or non-numeric ids all end in the caught NumberFormatException and yield 0.
        // For example, "12a" returns 0, so 0 also stands for an id that could not be parsed.
        long ret = 0;
        try
        {
            ret = Long.parseLong(chapterid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    // -----------------------------------------------------------------------------------------
    // 字数
    static public String getFinalWordCount(String string) {
        String showText = "";
        // Null or empty input is treated as "0" and shows "0字". Other non-numeric text is parsed
        // outside any try block, so it still throws NumberFormatException.
        if (string == null || string.isEmpty()) {
            string = "0";
        }
        int wordCount = Integer.parseInt(string);
        if(10000 <= wordCount) {
            // Adding 5000 rounds to the nearest 万. Example: 14999 becomes 19999 / 10000 = 1,
            // giving "1万字", while 15000 becomes 20000 / 10000 = 2, giving "2万字". Values below
            // 10000 show the exact count.
            showText = String.valueOf((wordCount + 5000) / 10000) + "万字";
        }
        else {
            showText = String.valueOf(wordCount) + "字";
        }
        return showText;
    }

    // -----------------------------------------------------------------------------------------
    // 书本文件大小
    static public String getFinalFileSize(String string) {
        String showText = "";
        // There is no null or format check, and integer division truncates. Example: 1572864 bytes
        // gives 1572864 / 1048576 = 1, shown as "1MB". 2048 gives "2KB".
        int fileSize = Integer.parseInt(string);
        if(1024*1024 <= fileSize) {
            showText = String.valueOf(fileSize / (1024 * 1024)) + "MB";
        }
        else if(1024 <= fileSize) {
            showText = String.valueOf(fileSize / 1024) + "KB";
        }
        else {
            showText = String.valueOf(fileSize) + "B";
        }
        return showText;
    }

    // -----------------------------------------------------------------------------------------
    // 阅读人数(人气值)
    static public String getFinalPopularity(String string) {
        String showText = "";
        int popularity = Integer.parseInt(string);
        // Only the leading digit is kept, and the rest is filled with literal zeros. Example:
        // 34567890 / 10000000 = 3 gives "3000万人". 1234567 gives "100万人", 234567 gives "20万人",
        // 45678 gives "4万人", and 9999 shows "9999人".
        if(10000000 <= popularity) {
            showText = String.valueOf(popularity / 10000000) + "000万人";
        }
        else if(1000000 <= popularity) {
            showText = String.valueOf(popularity / 1000000) + "00万人";
        }
        else if(100000 <= popularity) {
            showText = String.valueOf(popularity / 100000) + "0万人";
        }
        else if(10000 <= popularity) {
            showText = String.valueOf(popularity / 10000) + "万人";
        }
        else {
            showText = String.valueOf(popularity) + "人";
        }
        return showText;
    }

    // -----------------------------------------------------------------------------------------
    // 数字被格式化为一位小数
    static DecimalFormat mDecimalFormat = new DecimalFormat("#.0");
    /**
     * The pattern "#.0" always prints one decimal but no required integer digit. 12f prints
     * "12.0", 3.14f prints "3.1", and 0.5f prints ".5". The one DecimalFormat instance is shared
     * by every caller.
     */
    static public String parseFloatWithFormat(float number)
    {
        return mDecimalFormat.format(number);
    }

    // -----------------------------------------------------------------------------------------
    // 静态的翻页动画
    static ViewPager.PageTransformer mPagerTransformer = new ViewPager.PageTransformer() {
                        @Override
                        public void transformPage(View view, float position) {
                            // Positions run from -1 (one page to the left) to 1 (one page to the
                            // right). The page fades linearly toward either side and is hidden
                            // beyond. Example: position -0.25 gives alpha 0.75, and position 0.5
                            // gives alpha 0.5.
                            if (position < -1) {
                                view.setAlpha(0);
                            } else if (position <= 0) {
                                view.setAlpha(1 + position);
                            } else if (position <= 1) {
                                view.setAlpha(1 - position);
                            } else {
                                view.setAlpha(0);
                            }
                        }
                    };

    /**
     * Every call returns the same shared transformer instance.
     */
    static public ViewPager.PageTransformer getPagerTransformer() {return mPagerTransformer;}

    // -----------------------------------------------------------------------------------------
    // 根据创建ID，判定当前的创建页面，然后根据创建页面发起不同页面的启动。
    static public void startZQBookInfoActivity(Activity activity, ZQBinder.BinderData data)
    {
        Intent it = new Intent();
        // The binder object must be a ZQBookInfo, or the cast throws ClassCastException. It is
        // cast again when the extras are added below.
        ZQBookInfo info = (ZQBookInfo) data.getObject();
        // When reserved is 0, only the audio-versus-regular choice is made. The enterprise, news
        // and activity types are routed only when reserved is non-zero.
        if (info.reserved == 0) {
            // Prefixing "" turns bookType2 into a string whatever its field type. Calling
            // equalsIgnoreCase on the constant returns false instead of throwing when type is
            // null.
            if ("2".equalsIgnoreCase("" + info.bookType2) || "2".equalsIgnoreCase(info.type))
                it.setClass(activity, ZQBookInfoMusicActivity.class);
            else
                it.setClass(activity, ZQBookInfoActivity.class);
        } else {
            if ("2".equalsIgnoreCase("" + info.bookType2) || "2".equalsIgnoreCase(info.type)) {
                it.setClass(activity, ZQBookInfoMusicActivity.class);
            } else if ("6".equalsIgnoreCase("" + info.bookType2) || "4".equalsIgnoreCase("" + info.bookType2)) {
                // The intent created above is replaced here. The new one still receives the
                // zq_frompage and zq_bookinfo extras and request code 12300 further down.
                it = new Intent(activity, ZQEnterpriseInformationInfoActivity.class);
                it.putExtra("message_id", info.bookId);
            } else if ("3".equalsIgnoreCase("" + info.bookType2)) {
                // Type 3 (and type 5 below) starts its screen through that screen's own static
                // helper and returns early. These two routes therefore get neither the shared
                // extras nor request code 12300. Type 5 also needs a numeric bookId, since
                // Long.parseLong throws on anything else.
                FocusNewsDetailActivity.openFocusNewsDetailActivity(activity, info.bookId, info.name);
                return;
            } else if ("5".equalsIgnoreCase("" + info.bookType2)) {
                // 是看边看活动
                LookAsideDetailActivity.start(activity, Long.parseLong(info.bookId));
                return;
            } else
                it.setClass(activity, ZQBookInfoActivity.class);
        }
        it.putExtra("zq_frompage", data.getString());
        it.putExtra("zq_bookinfo", (ZQBookInfo) data.getObject());
        // The fixed request code 12300 lets the calling activity's onActivityResult recognise
        // results coming back from these detail screens.
        activity.startActivityForResult(it, 12300);
    }

    // -----------------------------------------------------------------------------------------
    // 当前的用户的评论。
    static public String getCommentPublisherName( ZQCommentBean bean)
    {
        // The nickname wins when present. Otherwise the account is passed through
        // Utils.formatPhone. A null bean, or one with neither field, yields an empty string.
        String cmntName = "";
        if( bean != null )
        {
            if( Utils.isNotEmpty(bean.commentUserNick) )
                cmntName = bean.commentUserNick;
            else
            {
                String account = bean.commentUserAccount;
                if( Utils.isEmpty( account))
                {
                    cmntName = "";
                }
                else
                {
                    cmntName = Utils.formatPhone(account);
                }
            }
        }
        return cmntName;
    }


    // -----------------------------------------------------------------------------------------
    // 将图片读取出来，如果直接加载显示，会进一步导致OOM
    // 所以需要根据指定的分辨率，将原始图片缩放到显示尺寸。
    // 注意，如果原始的尺寸太大，本函数也会OOM。
    // @srcBmp     原始图片
    // @dstWidth   目标宽度
    // @dstHeight  目标高度
    static public Bitmap resampleBitmapWithRatio(Bitmap srcBmp, int dstWidth, int dstHeight)
    {
        int cx = srcBmp.getWidth();
        int cy = srcBmp.getHeight();
        float ratiox = dstWidth / (float)cx;
        float ratioy = dstHeight / (float)cy;
        // Taking the smaller ratio scales both axes equally, so the whole image fits inside the
        // target box with its aspect ratio kept. Example: 400x600 into 200x200 gives ratios 0.5
        // and 0.333, so the result is about 133x200. Smaller sources are enlarged the same way,
        // and the source bitmap is left as it is.
        float ratio = Math.min(ratiox, ratioy);
        Matrix mtx = new Matrix();
        mtx.postScale(ratio, ratio);
        return Bitmap.createBitmap(srcBmp, 0, 0, cx, cy, mtx, true);
    }

    // ----------------------------------------------------------------------------------
    // 封面显示。
    static public void displayImageAsync(String coverUrl, final ImageView coverImageView, final boolean willNeedRound){
        // A null or empty URL does nothing, and the view keeps whatever image it had. Each call
        // builds new options: RGB_565 uses 2 bytes per pixel, and images are cached on disk but
        // not in memory.
        if( !TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().displayImage(coverUrl, coverImageView, new DisplayImageOptions.Builder().
                    bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(false).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loader has already displayed the plain bitmap by this point. When
                    // rounding is requested, it is replaced with the rounded copy, so the view may
                    // briefly show square corners.
                    if (willNeedRound && loadedImage != null) {
                        Bitmap maskedBitmap = Utils.getRoundBitmap(loadedImage);
                        coverImageView.setImageBitmap(maskedBitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Same options as displayImageAsync, but no view is involved: the bitmap reaches only the
     * caller's listener. For an empty URL the listener is never called.
     */
    static public void loadImageAsync(String coverUrl, ImageLoadingListener loader) {
        if( !TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().loadImage(coverUrl, new DisplayImageOptions.Builder().
                    bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(false).build(), loader);
         }
    }

    // ----------------------------------------------------------------------------
    // 显示书籍简介
    static public String getBookDescriptor(ZQBookInfo info)
    {
        String str = "";
        // Fields are checked in priority order: editor recommendation, then short intro, then long
        // intro. The first two must be non-null because isEmpty is called on them. longIntro is
        // returned as it is, even if empty.
        if( !info.editorRecommend.isEmpty() )
            str = info.editorRecommend;
        else if( !info.shortIntro.isEmpty() )
            str = info.shortIntro;
        else
            str = info.longIntro;
        return str;
    }

    // --------------------------------------------------------------------------
    // 确定阅读当前书籍，则会触发系统阅读计数。
    // @context     执行当前函数的上下文。
    // @handelr     执行返回，主要切回主线程。
    // @bookId      当前书籍的ID。
    static public void confirmClickOfReadingThisBook(final Context context,
                                                     final Handler handler,
                                                     final String bookId)
    {
        // The recommended list is fetched on a ZQThreadDispatcher thread with the shared phone
        // number. The OK callback then posts the comparison to the caller's handler, so the
        // preference update and the dispatch run on the handler's thread.
        QryRecommendBookListAction action = new QryRecommendBookListAction(context, ActionConstant.phone_number, 0, 0,
                0, new ActionListenerStub() {
            @Override
            public void OK(Object data) {
                final ArrayList<RecommendBook> arrayList = ((ArrayList<RecommendBook>) data);
                // A null or empty result list skips the whole step, so neither a remote click nor
                // a local count is recorded.
                if (arrayList != null && arrayList.size() > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isRecommend = false;
                            for (int i = 0; i < arrayList.size(); i++) {
                                // compareTo == 0 is an exact string match. The loop keeps going
                                // after a hit, but the result is the same, and each RecommendBook
                                // bookId must be non-null.
                                if (arrayList.get(i).bookId.compareTo(bookId) == 0) {
                                    isRecommend = true;
                                }
                            }
                            final SESharedPerferencesUtil util = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id);
                            // The stored count is keyed by bookId within the current user's
                            // preferences. It is incremented only in the else branch, so a
                            // recommended book with network access sends one remote click and
                            // leaves the stored count as it was.
                            int clickNum = util.getClickNum(bookId);
                            if (isRecommend && NetWorkUtil.isNetAvailable(context)) {
                                AddClickAction addClickAction = new AddClickAction(context, bookId, "1", 2,
                                        new ActionListenerStub());
                                ZQThreadDispatcher.dispatch(addClickAction);
                            } else {
                                util.setClickNum(bookId, ++clickNum);
                            }
                        }
                    });
                }
            }

        });
        ZQThreadDispatcher.dispatch(action);
    }

    // --------------------------------------------------------------------------
    // 退出当前的书籍播放，各类相应的清理工作都会在这里触发。
    public static void clearPlayerState(Context context)
    {
        // 先停止所有的音频下载。
        AudioBookDownLoadService.pauseAllDownLoad(context);
        // The tag is reset before the countdown is cancelled, so a non-zero tag marks a running
        // timer and the cancel runs at most once per timer.
        if (SharedStatic.currTimingTag != 0) {
            SharedStatic.currTimingTag = 0;
            CountDownObserver.getInstance(context).cancelTask();
        }
        PlayManager play = PlayManager.getInstance(context);
        // The stop command goes through the instance fetched just above, before the static
        // PlayManager.onDestroy and the clearing of shared play info. The service is cancelled
        // last.
        play.sendStopCommand();
        PlayManager.onDestroy();
        SharedStatic.clearCurrPlayInfo();
        PlayService.cancelService();
    }

    // --------------------------------------------------------------------------
    // 检查主界面所在的任务是否仍在运行。
    public static boolean checkWhetherAppIsAlive(Context ctx)
    {
        ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 30 tasks are scanned, comparing each task's root activity by class-name string.
        // Renaming or moving ZQMainActivity means updating this literal. Since API 21
        // getRunningTasks returns only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(30);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            if (taskInfo.baseActivity.getClassName().equalsIgnoreCase("com.norsavik.android.sfreader.ui.ZQMainActivity")) {
               return true;
            }
        }
        return false;
    }

    // --------------------------------------------------------------------------
    // 构造共同的toolbar标题栏。
    static public void buildToolBar(AppCompatActivity act, String title)
    {
        // The activity's layout must contain zqCommonToolbar and zqCommonToolbarTitle. The
        // toolbar's own title is blanked and insets are zeroed, so the custom TextView carries the
        // text flush with the edges.
        Toolbar tb = (Toolbar) act.findViewById(R.id.zqCommonToolbar);
        TextView titleTV = (TextView)act.findViewById(R.id.zqCommonToolbarTitle);
        tb.setContentInsetsAbsolute(0, 0);
        tb.setTitle("");
        // setSupportActionBar must come first, since getSupportActionBar returns null until a
        // toolbar has been installed.
        act.setSupportActionBar(tb);
        try {
            // A null or empty title hides the up arrow and leaves the title TextView's existing
            // text unchanged.
            if (title != null && !title.isEmpty()) {
                act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                act.getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);
                titleTV.setText(title);
            } else {
                act.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            // Any exception in this block is swallowed, for example a layout without
            // toolbar_dropshadow. The toolbar installed above stays in place either way.
            View dropShadow = act.findViewById(R.id.toolbar_dropshadow);
            // 阴影仅在5.0以下的版本中才显示。目前比较粗的做法，但未发现问题。
            // 真实的问题是，android平台上高版本按照api意旨生成的背景阴影，在低版本上未被解析。
            if (android.os.Build.VERSION.SDK_INT < 21) {
                dropShadow.setVisibility(View.VISIBLE);
            } else {
                dropShadow.setVisibility(View.GONE);
            }
        } catch (Exception ex) {};
    }

    // --------------------------------------------------------------------------
    // 获取当前进程名。
    public static String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        // The calling thread blocks, polling every 100 ms until the current pid appears in the
        // process list. The method therefore never returns null or empty.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    // This break leaves only the inner for loop. The emptiness check below then
                    // decides whether to return or sleep and poll again.
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            // take a rest and again
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // --------------------------------------------------------------------------
    // 在APP启动的时，NIM相关消息语言设置的配置会重置，需要在APP中断恢复的时候重新设置。
    // 注意，这个不是语言设置，而是在中文环境下，还按照英文的方式来显示的各个消息的描述。
    public static void updateNimLocale(Context ctx)
    {
        // Every text is read through ctx, so the context's current locale picks the strings.
        // NimStrings fields not assigned here keep their defaults, and updateStrings hands the
        // whole set to the NIM SDK.
        NimStrings strings = new NimStrings();
        // 在启动的时候设置当地语言。
        strings.status_bar_multi_messages_incoming = ctx.getString(R.string.zq_nim_status_bar_multi_messages_incoming);
        strings.status_bar_image_message = ctx.getString(R.string.zq_nim_status_bar_image_message);
        strings.status_bar_audio_message = ctx.getString(R.string.zq_nim_status_bar_audio_message);
        strings.status_bar_custom_message = ctx.getString(R.string.zq_nim_status_bar_custom_message);
        strings.status_bar_file_message = ctx.getString(R.string.zq_nim_status_bar_file_message);
        strings.status_bar_location_message = ctx.getString(R.string.zq_nim_status_bar_location_message);
        strings.status_bar_notification_message = ctx.getString(R.string.zq_nim_status_bar_notification_message);
        strings.status_bar_ticker_text = ctx.getString(R.string.zq_nim_status_bar_ticker_text);
        strings.status_bar_unsupported_message = ctx.getString(R.string.zq_nim_status_bar_unsupported_message);
        strings.status_bar_video_message = ctx.getString(R.string.zq_nim_status_bar_video_message);
        strings.status_bar_hidden_message_content = ctx.getString(R.string.zq_nim_status_bar_hidden_msg_content);
        NIMClient.updateStrings(strings);
    }
}
