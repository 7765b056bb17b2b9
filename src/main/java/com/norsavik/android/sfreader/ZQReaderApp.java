package com.norsavik.android.sfreader;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.tgx.tina.android.task.ATaskService;

import java.util.ArrayList;

import logic.action.AddViewPointAction;
import logic.external.base.DefaultListener;
import logic.util.ImageUtil;

/**
 * 应用对象：启动时准备全局的任务服务、屏幕信息和图片加载器，并保存护眼（夜间）模式。
 */
public class ZQReaderApp extends Application
{
    private static final String PREFS_NAME = "zq_app_settings";
    private static final String KEY_EYE_MODE = "eye_mode";

    private static ZQReaderApp sInstance;

    /**
     * 界面使用的任务服务（BaseBusinessActivity在onCreate中取用），随应用启动。
     */
    public ATaskService mAService;

    public static ZQReaderApp getInstance()
    {
        return sInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        sInstance = this;

        // 护眼模式在下次启动时仍然有效。
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_EYE_MODE, false))
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // 屏幕尺寸和通用默认图片，其他界面直接读取。
        ZQUtils.init(this);
        // 全局图片加载器。
        ImageUtil.initImageLoader_normal(this);

        DefaultListener defaultListener = new DefaultListener();
        mAService = new ATaskService();
        mAService.addListener(defaultListener);
        mAService.setRecycle(defaultListener);
        mAService.startAService(this);
        // 注册、登录界面在主界面之前就上报访问点。
        AddViewPointAction.init(this);

        // 云信：初始化、会话扩展和通知栏文字。
        NIMClient.init(this, null, null);
        ZQNimSessionHelper.init(this);
        ZQUtils.updateNimLocale(this);
    }

    /**
     * 切换到夜间显示，已打开的界面立即应用。
     */
    public void night()
    {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        for (Activity activity : new ArrayList<Activity>(BaseBusinessActivity.activityList))
        {
            if (activity instanceof AppCompatActivity && !activity.isFinishing())
            {
                ((AppCompatActivity) activity).getDelegate().applyDayNight();
            }
        }
    }

    /**
     * 记录是否处于护眼模式，下次启动时恢复。
     */
    public void setEyeMode(boolean eyeMode)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_EYE_MODE, eyeMode).apply();
    }
}
